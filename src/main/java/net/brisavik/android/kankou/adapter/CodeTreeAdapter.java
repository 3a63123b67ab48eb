package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

/**
 * Base of the destination's trees. Group rows (_id, code, name, section name) show the section
 * name where it changes and an open or closed arrow; child rows (_id, code, name[, kana]) show
 * their name and, when there is one, the kana.
 */
abstract class CodeTreeAdapter extends CursorTreeAdapter {

    private final LayoutInflater mInflater;
    private final int mOpenIcon;
    private final int mClosedIcon;

    CodeTreeAdapter(Context context, int openIcon, int closedIcon) {
        super(null, context);
        mInflater = LayoutInflater.from(context);
        mOpenIcon = openIcon;
        mClosedIcon = closedIcon;
    }

    public void closeCursor() {
        changeCursor(null);
    }

    /** The position of the group whose code is given, or -1. */
    public int findGroupPosition(String code) {
        for (int i = 0; i < getGroupCount(); i++) {
            if (TextUtils.equals(code, getGroup(i).getString(1))) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the child of the group whose code is given, or -1. */
    public int findChildPosition(int groupPosition, String code) {
        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
            if (TextUtils.equals(code, getChild(groupPosition, i).getString(1))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return mInflater.inflate(R.layout.adapter_group_item, parent, false);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        String section = cursor.getString(3);
        String previous = null;
        if (cursor.moveToPrevious()) {
            previous = cursor.getString(3);
            cursor.moveToNext();
        } else {
            cursor.moveToFirst();
        }
        TextView sectionView = (TextView) view.findViewById(R.id.section);
        sectionView.setText(section);
        sectionView.setVisibility(TextUtils.equals(section, previous) ? View.GONE : View.VISIBLE);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(cursor.getString(2));
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, isExpanded ? mOpenIcon : mClosedIcon, 0);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return mInflater.inflate(R.layout.simple_list_item_2, parent, false);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(2));
        int kana = cursor.getColumnIndex("train_station_kana_name");
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        text2.setText(kana < 0 ? null : cursor.getString(kana));
        text2.setVisibility(kana < 0 ? View.GONE : View.VISIBLE);
    }
}
