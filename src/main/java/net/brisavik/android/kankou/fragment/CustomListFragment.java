/*
 * Fragment variant whose list is a plain ListView: the parent class binds it through ensureList,
 * and adapters go straight to it.
 */
package net.brisavik.android.kankou.fragment;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A fragment to list of default {@link ListView}.
 */
public class CustomListFragment extends
        GenericsListFragment<ListView, ListAdapter> {


    @Override
    void setRealListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    @Override
    protected void ensureList() {
        super.ensureList(ListView.class);
    }
}
