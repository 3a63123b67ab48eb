package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

/**
 * Pages of the top screen's pickup keywords, over an RPickup cursor (columns: _ID 0, _VERSION 1,
 * WORD 2, SPOT_COUNT 3, PICTURE_URL 4). A tap on a page hands its keyword to the listener.
 */
public class TopPickupPagerAdapter extends PagerAdapter {

    public interface OnClickPickupItemListener {
        void onClickPickupItem(String keyword);
    }

    private final LayoutInflater mInflater;
    private Cursor mCursor;
    private OnClickPickupItemListener mListener;

    public TopPickupPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnClickPickupItemListener(OnClickPickupItemListener listener) {
        mListener = listener;
    }

    public void changeCursor(Cursor cursor) {
        if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.adapter_top_pickup_item, container, false);
        mCursor.moveToPosition(position);
        final String word = mCursor.getString(2);
        ((TextView) view.findViewById(R.id.pickup_word)).setText(word);
        ((TextView) view.findViewById(R.id.pickup_spot_count)).setText(
                view.getResources().getString(R.string.top_pickup_spot_count, mCursor.getInt(3)));
        ((WebImageView) view.findViewById(R.id.pickup_picture)).setImageUrl(mCursor.getString(4));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickPickupItem(word);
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
