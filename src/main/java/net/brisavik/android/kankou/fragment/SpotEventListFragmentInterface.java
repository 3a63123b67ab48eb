/*
 * List fragment contract that also reports which tab it shows.
 */
package net.brisavik.android.kankou.fragment;

public interface SpotEventListFragmentInterface extends ListFragmentInterface {

    int getTabId();
}
