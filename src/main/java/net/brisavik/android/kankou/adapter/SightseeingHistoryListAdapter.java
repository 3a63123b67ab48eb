/*
 * Binds cursor rows into items of a spot and event list, using the same item layout and fixed
 * column indices as the other list adapters. newView inflates the item and caches its child views
 * in a ViewHolder set as the view's tag. bindView reads that holder for every row the view is
 * reused for. The area line is shown only when the three-argument constructor is given true.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

import calvizo.core.view.EllipsizingTextView;

public final class SightseeingHistoryListAdapter extends CursorAdapter {

	private final LayoutInflater inflater;
	private final DecimalFormat ratingFormat;
	/**
	 * Stays false unless the three-argument constructor sets it.
	 */
	private boolean mIsDispArea = false;

	public SightseeingHistoryListAdapter(Context context, Cursor c) {
		// The true flag is CursorAdapter's auto-requery option.
		super(context, c, true);

		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ratingFormat = new DecimalFormat("0.0");
	}

	public SightseeingHistoryListAdapter(Context context, Cursor c, boolean isDispArea) {
		this(context, c);
		mIsDispArea = isDispArea;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Runs only when no recycled view is available; the holder built here serves every later
        // bindView on this view.
        final View view = inflater.inflate(R.layout.adapter_spot_event_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.sectionHeader   = (TextView) view.findViewById(R.id.section_header);
		holder.name            = (EllipsizingTextView) view.findViewById(R.id.name);
		holder.switcher        = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
		holder.rating          = (TextView) view.findViewById(R.id.rating);
		holder.ratingBar       = (RatingBar) view.findViewById(R.id.ratingBar);
		holder.ratingCount     = (TextView) view.findViewById(R.id.ratingCount);
		holder.periodText      = (EllipsizingTextView)view.findViewById(R.id.period_text);
		holder.areaText		   = (TextView)view.findViewById(R.id.area);
		holder.text            = (EllipsizingTextView)view.findViewById(R.id.text);
		holder.picture         = (WebImageView) view.findViewById(R.id.picture);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Views are reused across rows, so each holder view's visibility below is set on every
		// call rather than only when it changes.
		final ViewHolder holder = (ViewHolder)view.getTag();

		// 見出し
		holder.sectionHeader.setText(null);
		// Section headers are always hidden in this list.
		holder.sectionHeader.setVisibility(View.GONE);

		// お供タイトルをレイアウトに代入
        String name = cursor.getString(4);
        holder.name.setText(name);

		// RS_POINT.RATINGがDBに存在するかチェック
        holder.switcher.setVisibility(View.VISIBLE);
		// A null column 9 shows the no-reviews child; otherwise child 1 shows the rating to one
		// decimal, the bar and the count.
		if (cursor.isNull(9)) {
			TextView no_rating = (TextView) view.findViewById(R.id.no_rating);
		    no_rating.setText("現在クチコミがありません。");
		    no_rating.setVisibility(View.VISIBLE);
		    holder.switcher.setDisplayedChild(0);
		} else {
		    float rating_flt = cursor.getFloat(9);
		    holder.rating.setText(ratingFormat.format(rating_flt));
		    holder.ratingBar.setRating(rating_flt);

		    // Zero when column 10 is null, giving "レビュー（0件）".
		    int rating_count_int = 0;
		    if (!cursor.isNull(10)) {
		        rating_count_int = cursor.getInt(10);
		    }
		    holder.ratingCount.setText(new StringBuilder().append("レビュー（").append(rating_count_int).append("件）"));
		    holder.switcher.setDisplayedChild(1);
		}

		// REVIEW_TYPEがDBに存在するかチェック
        if (cursor.isNull(3)) {
        	// A null column 3 hides the whole rating area, overriding the visibility set above.
        	TextView no_rating = (TextView) view.findViewById(R.id.no_rating);
		    no_rating.setText("");
		    no_rating.setVisibility(View.GONE);
		    holder.switcher.setVisibility(View.GONE);
        }

		// 観光地エリアを表示
		if(mIsDispArea) {
			// Joins columns 5 and 6 as a path, so "A" and "B" become "A > B".
			StringBuilder sb = new StringBuilder();
			sb.append(cursor.getString(5));
			sb.append(" > ");
			sb.append(cursor.getString(6));
	        holder.areaText.setText(sb.toString());
	        holder.areaText.setVisibility(View.VISIBLE);
		} else {
	        holder.areaText.setVisibility(View.GONE);
		}

		// 期間をレイアウトに代入
		StringBuilder calendar = new StringBuilder();
		String period = cursor.getString(7);
		if (period != null) {
			calendar.append(period);
			holder.periodText.setText(calendar.toString());
			holder.periodText.setVisibility(View.VISIBLE);
		} else {
			holder.periodText.setVisibility(View.GONE);
		}
        
		// A non-null column 3 hides the period even when column 7 has text, so a period shows only
		// when column 3 is null and column 7 is not.
		if (!cursor.isNull(3)) {
			holder.periodText.setVisibility(View.GONE);
		}

		// 説明文をレイアウトに代入
		StringBuilder comment = new StringBuilder();
		// A null description gives empty text, so the reused view drops the previous row's text.
		String description = cursor.getString(8);
		if (description != null) {
			comment.append(description);
		}
		holder.text.setText(comment.toString());

		// 表示イメージ設定
		final String picture_path = cursor.getString(11);
		// With a URL the image is cropped to fill the view; without one null is passed and the
		// image is centred.
		if (picture_path != null) {
			holder.picture.setImageUrl(picture_path);
			holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.picture.setImageUrl(null);
			holder.picture.setScaleType(ImageView.ScaleType.CENTER);
		}
		holder.picture.setVisibility(ImageView.VISIBLE);

	}

	/**
	 * Child views looked up once in newView and reused by bindView for each row.
	 */
	static final class ViewHolder {
		TextView sectionHeader;
		EllipsizingTextView name;
		ViewSwitcher switcher;
		TextView rating;
		RatingBar ratingBar;
		TextView ratingCount;
		EllipsizingTextView periodText;
		TextView areaText;
		EllipsizingTextView text;
		WebImageView picture;
	}
}
