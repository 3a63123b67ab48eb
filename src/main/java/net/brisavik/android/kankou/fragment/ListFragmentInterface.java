/*
 * Callbacks a list fragment receives over the life of a query, from start to success or failure
 * and then finish.
 */
package net.brisavik.android.kankou.fragment;

public interface ListFragmentInterface {

	void onResetQuery(String uri);
	void onStartQuery(String uri);
	void onResultQuery(String uri, int succcess, int total);
	void onFailedQuery(Exception e);
	void onFinishQuery();
}
