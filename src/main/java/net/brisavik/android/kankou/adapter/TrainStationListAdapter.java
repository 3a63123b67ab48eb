package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

/**
 * Stations found by name (columns as TrainStationListFragment's projection: 2 station name,
 * 5 line name, 7 prefecture name): the station's name over its prefecture and line.
 */
public class TrainStationListAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;

    public TrainStationListAdapter(Context context) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(2));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(7) + " " + cursor.getString(5));
    }
}
