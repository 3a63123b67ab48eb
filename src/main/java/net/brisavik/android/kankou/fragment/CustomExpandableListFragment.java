/*
 * Fragment that hosts an ExpandableListView from its own layout and exposes expansion and
 * selection helpers. ensureList lets the parent class bind the list as an ExpandableListView, then
 * registers this fragment for child clicks, group clicks, expands and collapses. The helpers call
 * ensureList first so the list is bound before they touch it. The handlers do nothing by default
 * and can be overridden by subclasses.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import net.brisavik.android.kankou.R;

/**
 * A fragment to list of default {@link ExpandableListView}.
 */
public class CustomExpandableListFragment extends
        GenericsListFragment<ExpandableListView, ExpandableListAdapter> implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_custom_expandable_list_default, container,
                false);
    }

    @Override
    void setRealListAdapter(ExpandableListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public ExpandableListView getExpandableListView() {
        return mList;
    }

    @Override
    protected void ensureList() {
        // The listeners are set on every call, which just replaces them with this same fragment
        // again.
        super.ensureList(ExpandableListView.class);
        mList.setOnChildClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnGroupClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false marks the click as unhandled, so the list keeps its default handling.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the tapped group as it normally does.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    /**
     * Expand the group given in parameter.
     */
    public void expandGroup(int groupPosition) {
        // Binding first means these helpers work even if they are called before any other list
        // access.
        ensureList();
        mList.expandGroup(groupPosition);
    }

    /**
     * Set the currently selected group.
     */
    public void setSelectedGroup(int groupPosition) {
        ensureList();
        mList.setSelectedGroup(groupPosition);
    }

    /**
     * Set the currently selected child.
     */
    public boolean setSelectedChild(int groupPosition, int childPosition,
            boolean shouldExpandGroup) {
        ensureList();
        return mList.setSelectedChild(groupPosition, childPosition,
                shouldExpandGroup);
    }

    /**
     * Return the current selected position.
     */
    public long getSelectedPosition() {
        ensureList();
        // The result is a packed position that combines group and child, decoded with
        // ExpandableListView's static packed-position helpers.
        return mList.getSelectedPosition();
    }

    /**
     * Return the current selected id.
     */
    public long getSelectedId() {
        ensureList();
        return mList.getSelectedId();
    }

}
