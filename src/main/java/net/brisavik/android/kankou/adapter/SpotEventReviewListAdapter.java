/*
 * Binds review rows into rating_list_item views showing the user name, a combined sex and age
 * label, comment, star rating, travel date text and an optional picture. newView inflates the item
 * and keeps its child views in a ViewHolder tag. bindView reads the row's columns and turns codes
 * into labels through ReviewsUtil.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.ReviewsUtil;

public final class SpotEventReviewListAdapter extends CursorAdapter {

	private final LayoutInflater inflater;

	public SpotEventReviewListAdapter(Context context, Cursor c) {
		// The true flag is CursorAdapter's auto-requery option.
		super(context, c, true);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder)view.getTag();

		// ユーザー名をレイアウトに代入
		holder.username.setText(cursor.getString(1));

		// 性別・年代をレイアウトに代入
		String sex = ReviewsUtil.getSexLabel(cursor.getString(2));
		// The slash is added only when both a sex label and an age exist. The text is "sex/age"
		// in that case, otherwise just the one label that exists.
		final String generation = cursor.getString(3);
		// The age label is looked up only for a non-empty generation code; an empty or null one
		// gives an empty age.
		final String age = TextUtils.isEmpty(generation) ? "" : ReviewsUtil.getAgeLabel(generation);
		if(TextUtils.isEmpty(sex)) {
		    sex = "";
		} else if (!age.isEmpty()) {
		    sex = sex + "/";
		}
		final String sexage = sex + age;
		holder.sexage.setText(sexage);

		// コメントをレイアウトに代入
		holder.comment.setText(cursor.getString(7));

		// 評価をレイアウトに代入
		holder.ratingBar.setRating(cursor.getFloat(8));

		// 旅の情報をレイアウトに代入
		holder.travel.setText(ReviewsUtil.getDateLabel(cursor.getString(4),
		        cursor.getString(5), cursor.getString(6)));

		// 画像をレイアウトに代入
		holder.picture.setImageUrl(cursor.getString(9));
		// setImageUrl above receives null for such rows; the view is then hidden, and the GONE
		// call is the one that takes effect.
		if (cursor.isNull(9)) {
            holder.picture.setVisibility(View.INVISIBLE);
            holder.picture.setVisibility(View.GONE);
        } else {
            // Restores visibility on a reused view that an earlier null-picture row hid.
            holder.picture.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Runs only when no recycled view is available; the holder built here serves every later
		// bindView on this view.
		final View view = inflater.inflate(R.layout.rating_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.username        = (TextView) view.findViewById(R.id.username);
		holder.sexage          = (TextView) view.findViewById(R.id.sex_age);
		holder.comment         = (TextView) view.findViewById(R.id.comment);
		holder.ratingBar       = (RatingBar) view.findViewById(R.id.ratingBar);
		holder.travel          = (TextView) view.findViewById(R.id.travel);
		holder.picture         = (WebImageView) view.findViewById(R.id.picture);
		view.setTag(holder);

		return view;
	}

	/**
	 * Child views looked up once in newView and reused by bindView for each review row.
	 */
	static final class ViewHolder {
		TextView username;
		TextView sexage;
		TextView comment;
		RatingBar ratingBar;
		TextView travel;
		WebImageView picture;
	}
}
