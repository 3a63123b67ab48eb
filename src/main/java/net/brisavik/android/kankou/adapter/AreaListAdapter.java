package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.PrefectureDao;

/**
 * Large areas found by name (_id, prefecture_code, large_area_code, large_area_name): the area's
 * name over its prefecture's name.
 */
public class AreaListAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;
    private final PrefectureDao mPrefectureDao;

    public AreaListAdapter(Context context) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        mPrefectureDao = new PrefectureDao(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(3));
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                mPrefectureDao.getPrefectureNameByPrefectureCode(cursor.getString(1)));
    }
}
