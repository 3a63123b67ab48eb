/*
 * Shows hotel rows from a cursor as ViewPager pages, each with the hotel name, a rating or
 * no-rating message, a picture and a selection checkbox. instantiateItem builds a page from the
 * cursor row at its position and returns an ItemInfo key that records the hotel id, position and
 * checked state at build time. getItemPosition checks that key against the current cursor and the
 * listener's selection, so notifyDataSetChanged rebuilds only the pages whose row or selection
 * changed. changeCursor closes the old cursor, swaps in the new one and starts that refresh.
 * Selection state lives in the SelectedItemListener, which must be set before any page with data
 * is built.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.HotelSearch;

import calvizo.core.view.EllipsizingTextView;

/**
 * HotelListSelectViewPagerAdapter.
 * ViewPager選択画面用アダプタ.
 */
public final class HotelListSelectViewPagerAdapter extends PagerAdapter {
    
	private final LayoutInflater mInflater;
    /**
     * Owned by the adapter once passed in, because changeCursor closes it when a different cursor
     * replaces it.
     */
    private Cursor mCursor;
    private SelectedItemListener mSelectedItemListener;
    /**
     * Always shows one decimal place, so a rating of 4 shows as "4.0" and 3.8 shows as "3.8".
     */
    private final DecimalFormat mRatingFormat;
    /**
     * Maps each page view now in the container to its position: filled in instantiateItem, removed
     * in destroyItem and emptied by changeCursor.
     */
    private Map<Object, Integer> mInstanceatedView = new LinkedHashMap<Object, Integer>();

    /**
     * Key object handed to the ViewPager for each page, holding the page view and the hotel id,
     * position and checked state as they were when the page was built.
     */
    private class ItemInfo {
        private View mView;
        private String mId;
        private int mPosition;
        private boolean mIsChecked;
    }
    /**
     * コンストラクタ.
     *
     * @param cursor カーソル
     */
    public HotelListSelectViewPagerAdapter(final Context context, final Cursor cursor) {
        // May be null, in which case getCount reports no pages.
        this.mCursor = cursor;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRatingFormat = new DecimalFormat("0.0");
    }

    public interface SelectedItemListener {
        void onItemClicked(final View view, final int position);
        void onCheckBoxChanged(final String id, final String title, final String pictUrl, int position);
        boolean isItemSelected(final String id);
    }

    public void setOnItemClickListener(final SelectedItemListener selectedItemlistener) {
        this.mSelectedItemListener = selectedItemlistener;
    }

    /**
     * カーソルの取得
     *
     * @return カーソル
     */
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * A null cursor gives zero pages, so the pager never asks for a page while no cursor is set.
     */
    @Override
    public int getCount() {
    	if (mCursor != null) {
    		return mCursor.getCount();
    	} else {
    		return 0;
    	}
    }

    /**
     * Only ItemInfo keys can match, and the page view is matched by identity.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
    	if (!(object instanceof ItemInfo)){
    		return false;
    	}
        return view == ((ItemInfo)object).mView;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = mInflater.inflate(R.layout.spot_event_view_pager_item, container, false);
        final EllipsizingTextView nameText = (EllipsizingTextView) view.findViewById(R.id.name);
        final ViewSwitcher switcher = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
        final TextView ratingText = (TextView) view.findViewById(R.id.rating);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        final TextView ratingCount = (TextView) view.findViewById(R.id.ratingCount);
        final EllipsizingTextView text = (EllipsizingTextView) view.findViewById(R.id.text);
        // The description line of this shared layout is never used on these pages.
        text.setVisibility(View.GONE);
        final WebImageView picture = (WebImageView) view.findViewById(R.id.picture);
        final ViewGroup checkRelativeLayout = (ViewGroup) view.findViewById(R.id.check_layout);
	    final CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_selected);
	    final ItemInfo itemInfo = new ItemInfo();
	    itemInfo.mView = view;

	    // On a closed cursor or an out-of-range position the page is still added but left
	    // unfilled, and the returned key carries only its view.
	    if (!mCursor.isClosed() && mCursor.moveToPosition(position)) {
            final HotelSearch.Hotel hotel = RyoteiContract.HotelSearch.Hotel.loadFromCursor(mCursor);
            final String name = hotel.hotelName;
            nameText.setText(name);
            switcher.setVisibility(View.VISIBLE);
            // Switcher child 0 shows the no-rating message and child 1 shows the numeric rating,
            // bar and count; for example a rating of 3.8 from 12 reviews shows "3.8", a bar at 3.8
            // and a count label with 12.
            if (hotel.rating == null) {
                final TextView noRatingText = (TextView) view.findViewById(R.id.no_rating);
                noRatingText.setText("現在クチコミがありません。");
                noRatingText.setVisibility(View.VISIBLE);
                switcher.setDisplayedChild(0);
            } else {
                float value = hotel.rating;
                ratingText.setText(mRatingFormat.format(value));
                ratingBar.setRating(value);
                ratingCount.setText("レビュー（"+hotel.numberOfRatings+"件）");
                switcher.setDisplayedChild(1);
            }
            final String pictureURL = hotel.pictureUrl1;
            // A picture URL is shown cropped to fill the view; without one the image is cleared
            // and centered instead.
            if (pictureURL != null) {
                picture.setImageUrl(pictureURL);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                picture.setImageUrl(null);
                picture.setScaleType(ImageView.ScaleType.CENTER);
            }
            picture.setVisibility(View.VISIBLE);
 	       	final String hotelId = hotel.hotelId;
	
            checkRelativeLayout.setVisibility(View.VISIBLE);
            // The listener's answer sets both the initial checked state and the background color,
            // so a rebuilt page reflects the current selection. A listener must be set by this
            // point.
            if (mSelectedItemListener.isItemSelected(hotelId)) {
            	checkbox.setChecked(true);
            	checkRelativeLayout.setBackgroundResource(R.color.kankouLightGreen);
            } else {
            	checkbox.setChecked(false);
            	checkRelativeLayout.setBackgroundResource(R.color.kankouLightBeige);
            }
	
            // The CheckBox has already toggled itself before onClick runs, so the background
            // follows its new state while the listener is told about the change.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mSelectedItemListener.onCheckBoxChanged(hotelId, name, pictureURL, position);
                    changeCheckLayoutBackground(checkbox, checkRelativeLayout);
                }
            });
            // A tap on the surrounding layout toggles the box by hand and then follows the same
            // notify-and-recolor path as a direct checkbox tap.
            checkRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	checkbox.setChecked(!(checkbox.isChecked()));
                	mSelectedItemListener.onCheckBoxChanged(hotelId, name, pictureURL, position);
                    changeCheckLayoutBackground(checkbox, checkRelativeLayout);
                }
            });

            itemInfo.mView = view;
            itemInfo.mId = hotelId;
            itemInfo.mPosition = position;
            // The snapshot is taken after the listener-driven setChecked, so getItemPosition can
            // later tell whether the selection has changed since this page was built.
            itemInfo.mIsChecked = checkbox.isChecked();
	    }

	    // Whole-page taps are forwarded even for unfilled pages, and only when a listener is set.
	    view.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if (mSelectedItemListener != null) {
	            	mSelectedItemListener.onItemClicked(v, position);
	        	}
	        }
	    });

	    container.addView(view);
	    mInstanceatedView.put(view, position);
        return itemInfo;
    }
    
    /**
     * Rereads the row at the recorded position. The page stays only if the same hotel is there and
     * its selection still matches the snapshot. For example, a page built for hotel A as unchecked
     * returns POSITION_NONE once the listener reports A as selected, and is rebuilt with the green
     * background. A position past the end of the new cursor also gives POSITION_NONE.
     */
    @Override
    public int getItemPosition(Object object) {
    	ItemInfo info = (ItemInfo)object;
    	if ((mCursor != null) &&  (mCursor.moveToPosition(info.mPosition))) {
            final String id = RyoteiContract.HotelSearch.Hotel.loadFromCursor(mCursor).hotelId;
	        if (TextUtils.equals(id, info.mId) && (mSelectedItemListener.isItemSelected(id) == info.mIsChecked)) {
	        	return POSITION_UNCHANGED;
	        } 
	        return POSITION_NONE;
	    }
        return POSITION_NONE;
  }
    
    /**
     * The key is always an ItemInfo, so its view is taken out of both the tracking map and the
     * container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
    	mInstanceatedView.remove(((ItemInfo)view).mView);
        container.removeView(((ItemInfo)view).mView);
    }
    
    /**
     * カーソル変更通知処理とアダプタ処理の更新(リストを更新する).
     *
     * @param newCursor 変更後のカーソル
     */
    public void changeCursor(final Cursor newCursor) {
        // 同じカーソルの場合、アダプタ更新はしない
        if (mCursor != newCursor) {
            // The previous cursor is closed here, so callers must not keep using it after passing
            // a new one.
            if (mCursor != null) {
                mCursor.close();
            }
            mInstanceatedView.clear();
            this.mCursor = newCursor;
            // Makes the pager call getItemPosition for each live page and rebuild those that no
            // longer match.
            notifyDataSetChanged();
        }
    }
    
    /**
     * 指定の位置のアイテムを取得
     *
     * @param position アイテムの位置
     * @return ホテル情報
     */
    public Cursor getItemAtPosition(int position) {
    	// Returns the adapter's own cursor rather than a copy of the row, so it stays on that row
    	// only until another method moves it. The result of the move is not checked.
    	mCursor.moveToPosition(position);
    	return mCursor;
    }

    /**
     * Green marks a checked item and beige an unchecked one, the same colors used when a page is
     * first built.
     */
    private void changeCheckLayoutBackground(final CheckBox checkbox, final ViewGroup checkLayout) {
        if (checkbox.isChecked()) {
            checkLayout.setBackgroundResource(R.color.kankouLightGreen);
        } else {
            checkLayout.setBackgroundResource(R.color.kankouLightBeige);
        }
    }


}
