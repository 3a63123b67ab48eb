package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

/**
 * The map's cards, one per row of a sightseeing cursor (as SpotEventListAdapter reads it: 4 the
 * name, 5 and 6 the area, 9 and 10 rating and count, 11 the picture URL). A tap on a card hands
 * its position to the listener.
 */
public class SpotEventViewPagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    private final LayoutInflater mInflater;
    private Cursor mCursor;
    private OnItemClickListener mListener;

    public SpotEventViewPagerAdapter(Context context, Cursor cursor) {
        mInflater = LayoutInflater.from(context);
        mCursor = cursor;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void changeCursor(Cursor cursor) {
        if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = cursor;
        notifyDataSetChanged();
    }

    /** The cursor moved to the card's row. */
    public Cursor getItemAtPosition(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public int getCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mInflater.inflate(R.layout.adapter_spot_event_view_pager_item, container, false);
        Cursor c = getItemAtPosition(position);
        ((TextView) view.findViewById(R.id.name)).setText(c.getString(4));
        ((TextView) view.findViewById(R.id.area)).setText(c.getString(5) + " > " + c.getString(6));
        ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(c.isNull(9) ? 0 : c.getFloat(9));
        ((TextView) view.findViewById(R.id.ratingCount)).setText(c.isNull(10) ? null : "(" + c.getInt(10) + ")");
        ((WebImageView) view.findViewById(R.id.picture)).setImageUrl(c.getString(11));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClicked(v, position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
