/*
 * Supplies ViewPager pages for spots. Each page is inflated for its position and filled from fixed
 * cursor columns, with a rating or no-rating message and the period always hidden. Live page views
 * are kept in a map, and getItemPosition answers unchanged only for views still in it.
 * changeCursor closes the old cursor and clears the map, so notifyDataSetChanged rebuilds every
 * page from the new data.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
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

import calvizo.core.view.EllipsizingTextView;

/**
 * 気になるリストで使用するスポット用ViewPagerAdapter
 *
 */
public final class FavoriteSpotViewPagerAdapter extends PagerAdapter {

	/**
	 * スポット時リスナ
	 */
	private SelectedSpotListener mSelectedSpotListener;

	/**
	 * cursor
	 */
	private Cursor mCursor;

	/**
	 * Created once in the constructor and used by instantiateItem for each page.
	 */
	private final LayoutInflater mInflater;

	/**
	 * 評価値フォーマット
	 */
	private final DecimalFormat mRatingFormat;

	/**
	 * Maps each live page view to its position, and only presence in the map is checked, in
	 * getItemPosition.
	 */
	private Map<Object, Integer> mInstanceatedView = new LinkedHashMap<Object, Integer>();

	public interface SelectedSpotListener {

		/**
		 * リストのアイテムがクリックされた時のイベントリスナ
		 * @param position 位置
		 */
		public void onItemClicked(View view, int position);

	}


	/**
	 * The adapter takes over the cursor and closes it when changeCursor swaps in a different one.
	 */
	public FavoriteSpotViewPagerAdapter(Context context, Cursor cursor) {
		mCursor = cursor;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One fixed decimal place, so a score of 4.25 is shown as "4.2" because DecimalFormat
		// rounds half to even.
		mRatingFormat = new DecimalFormat("0.0");
	}

	public void setOnItemClickListener(SelectedSpotListener listener) {
		mSelectedSpotListener = listener;
	}


	@Override
	public int getCount() {
		// A null cursor gives zero pages.
		if (mCursor != null) {
			return mCursor.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the page view returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final View view = mInflater.inflate(R.layout.spot_event_view_pager_item, container, false);
		EllipsizingTextView name = (EllipsizingTextView) view.findViewById(R.id.name);
		ViewSwitcher rating = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
		TextView ratingView = (TextView) view.findViewById(R.id.rating);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		TextView ratingCount = (TextView) view.findViewById(R.id.ratingCount);
		EllipsizingTextView period = (EllipsizingTextView) view.findViewById(R.id.period_text);
		EllipsizingTextView text = (EllipsizingTextView) view.findViewById(R.id.text);
		WebImageView webImageView = (WebImageView) view.findViewById(R.id.picture);

		final Cursor cursor = mCursor;

		// If the cursor is closed or the position is out of range, the page keeps its layout
		// defaults but is still added and clickable.
		if (!cursor.isClosed() && cursor.moveToPosition(position)) {

			name.setText(cursor.getString(1));

			// 評価の表示制御
			rating.setVisibility(View.VISIBLE);
			// A null rating shows switcher child 0 with the no-rating message, and a present
			// rating shows child 1 with the score, stars and count.
			if (cursor.isNull(8)) { // 評価がない場合

				TextView noRating = (TextView) view.findViewById(R.id.no_rating);
				noRating.setText("現在クチコミがありません。");
				noRating.setVisibility(View.VISIBLE);
				rating.setDisplayedChild(0);

			} else { // 評価がある場合

				final float ratingScore = cursor.getFloat(8);
				ratingView.setText(mRatingFormat.format(ratingScore));
				ratingBar.setRating(ratingScore);

				// A null count is shown as zero, for example "レビュー（0件）".
				final int ratingNumber = (cursor.isNull(9)) ? 0 : cursor.getInt(9);
				ratingCount.setText("レビュー（" + ratingNumber + "件）");

				rating.setDisplayedChild(1);
			}

			// 期間は表示しない
			period.setVisibility(View.GONE);

			// A null summary becomes an empty string.
			StringBuffer textBuffer = new StringBuffer();
			final String summary = cursor.getString(10);
			if (summary != null) {
				textBuffer.append(summary);
			}
			text.setText(textBuffer.toString());

			// A non-null URL is cropped to fill the view, and null uses a centred default.
			final String pictureString = cursor.getString(7);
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
					if (mSelectedSpotListener != null) {
						// The listener receives the position captured when the page was created.
						mSelectedSpotListener.onItemClicked(v, position);
					}
				}
			});

		// viewをmapに登録
		container.addView(view);
		// Recording the view keeps it reported as unchanged until it is destroyed or the cursor is
		// replaced.
		mInstanceatedView.put(view, position);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {

		if (mInstanceatedView.get(object) != null) {
			return POSITION_UNCHANGED;
		} else {
			// A view missing from the map makes the pager destroy and re-create that page.
			return POSITION_NONE;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// viewをmapから削除
		mInstanceatedView.remove(object);
		// The map entry is removed before the view is detached.
		container.removeView((View) object);
	}

	public void changeCursor(Cursor newCursor) {
		// The same cursor passed again is neither closed nor reloaded.
		if (mCursor != newCursor) {
			if (mCursor != null) {
				mCursor.close();
			}
			// With the map cleared, every old page reports POSITION_NONE and is rebuilt after
			// notifyDataSetChanged.
			mInstanceatedView.clear();
			mCursor = newCursor;
			notifyDataSetChanged();
		}
	}


	/**
	 * The shared cursor is returned after being moved, so callers see whatever row it is on when
	 * they read it.
	 */
	public Cursor getItemAtPosition(int position) {
		mCursor.moveToPosition(position);
		return mCursor;
	}


	@SuppressWarnings("unused")
	private void changeCheckLayoutBackground(CheckBox checkbox, ViewGroup layout) {

		if (checkbox.isChecked()) {
			layout.setBackgroundResource(R.color.kankouLightGreen);
		} else {
			layout.setBackgroundResource(R.color.kankouLightBeige);
		}
	}
}
