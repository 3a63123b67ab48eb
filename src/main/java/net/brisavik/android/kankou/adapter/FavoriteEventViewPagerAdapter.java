/*
 * Supplies ViewPager pages for events. Each page is inflated fresh for its position and filled
 * from the current cursor by fixed column indexes. Every live page view is recorded in a map, and
 * getItemPosition reports a recorded view as unchanged and any other view as gone. changeCursor
 * closes the old cursor and empties the map, so after notifyDataSetChanged the pager discards and
 * rebuilds every page.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

import calvizo.core.view.EllipsizingTextView;

/**
 * 気になるリストで使用するイベント用ViewPagerAdapter
 *
 */
public final class FavoriteEventViewPagerAdapter extends PagerAdapter {

	/**
	 * Used only to get the layout inflater in the constructor.
	 */
	private final Context mContext;

	/**
	 * イベント時リスナ
	 */
	private SelectedEventListener mSelectedEventListener;

	/**
	 * cursor
	 */
	private Cursor mCursor;

	private final LayoutInflater mInflater;

	/**
	 * Maps each live page view to its position. Only whether a view is present in the map is
	 * checked, by getItemPosition.
	 */
	private Map<Object, Integer> mInstanceatedView = new LinkedHashMap<Object, Integer>();

	public interface SelectedEventListener{

		/**
		 * リストのアイテムがクリックされた時のイベントリスナ
		 * @param position 位置
		 */
		public void onItemClicked(View view, int position);

	}


	/**
	 * The adapter takes over the cursor, and changeCursor later closes it when it is replaced.
	 */
	public FavoriteEventViewPagerAdapter(Context context, Cursor cursor){
		mContext = context;
		mCursor = cursor;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnItemClickListener(SelectedEventListener listener){
		mSelectedEventListener = listener;
	}


	@Override
	public int getCount() {
		// A null cursor gives zero pages, so instantiateItem is never asked for a page in that
		// case.
		if(mCursor != null){
			return mCursor.getCount();
		}else{
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final View view = mInflater.inflate(R.layout.spot_event_view_pager_item, container, false);
		EllipsizingTextView name = (EllipsizingTextView) view.findViewById(R.id.name);
		ViewSwitcher rating = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
		EllipsizingTextView period = (EllipsizingTextView) view.findViewById(R.id.period_text);
		EllipsizingTextView text = (EllipsizingTextView) view.findViewById(R.id.text);
		WebImageView webImageView = (WebImageView) view.findViewById(R.id.picture);


		final Cursor cursor = mCursor;

		// A closed cursor or an out-of-range position leaves the page with its layout defaults but
		// still adds it and registers a click listener.
		if ( ! cursor.isClosed() && cursor.moveToPosition(position) ) {

			name.setText(cursor.getString(1));

			TextView noRating = (TextView) view.findViewById(R.id.no_rating);
			noRating.setText("");
			noRating.setVisibility(View.GONE);
			// Event pages always hide the rating area and its no-rating message.
			rating.setVisibility(View.GONE);


			// Only a null period hides the line; an empty string is still shown.
			final String periodString = cursor.getString(13);
			if (periodString != null) {
				period.setText(periodString);
				period.setVisibility(View.VISIBLE);
			} else {
				period.setVisibility(View.GONE);
			}


			final String textString = cursor.getString(8);
			if (textString != null) {
				text.setText(textString);
			}else{
				text.setText("");
			}

			// A non-null URL is cropped to fill the view, and null falls back to a centred
			// default.
			final String pictureString = cursor.getString(5);
			if (pictureString != null) {
				webImageView.setImageUrl(pictureString);
				webImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				webImageView.setImageUrl(null);
				webImageView.setScaleType(ImageView.ScaleType.CENTER);
			}
			webImageView.setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSelectedEventListener != null){
					// The listener receives the position captured at inflation, not a cursor row.
					mSelectedEventListener.onItemClicked(v, position);
				}
			}
		});

		// viewをmapに登録
		container.addView(view);
		// Recording the view keeps getItemPosition answering "unchanged" until destroyItem or
		// changeCursor removes it.
		mInstanceatedView.put(view, position);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {

		// A view missing from the map is reported as gone, which makes the pager destroy and
		// re-create that page.
		if(mInstanceatedView.get(object) != null){
			return POSITION_UNCHANGED;
		}else{
			return POSITION_NONE;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// viewをmapから削除
		mInstanceatedView.remove(object);
		// The map entry is removed first, so the view is no longer reported as live.
		container.removeView((View) object);
	}

	public void changeCursor(Cursor newCursor){
		// Passing the same cursor again does nothing, so it is never closed while still in use.
		if( mCursor != newCursor ){
			if(mCursor != null){
				mCursor.close();
			}
			// Clearing the map makes every existing page report POSITION_NONE, so
			// notifyDataSetChanged rebuilds all pages from the new cursor.
			mInstanceatedView.clear();
			mCursor = newCursor;
			notifyDataSetChanged();
		}
	}


	/**
	 * The shared cursor is returned after being moved, so a later move or changeCursor changes
	 * what the caller sees.
	 */
	public Cursor getItemAtPosition(int position) {
		mCursor.moveToPosition(position);
		return mCursor;
	}


}
