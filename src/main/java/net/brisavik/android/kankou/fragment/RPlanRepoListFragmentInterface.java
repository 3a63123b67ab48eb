/*
 * Adds an authentication-failure callback to the list fragment callback interface.
 */
package net.brisavik.android.kankou.fragment;

public interface RPlanRepoListFragmentInterface extends ListFragmentInterface {
	/* 認証エラー */
	void onInvalidAuthException();
}
