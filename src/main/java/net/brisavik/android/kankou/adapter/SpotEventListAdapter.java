/*
 * Binds cursor rows into the spot and event list item, reading the same columns as
 * SightseeingHistoryListAdapter and adding a favourite icon. newView inflates the item and stores
 * its child views in a ViewHolder tag. bindView fills them and wires the icon to a
 * SpotEventFavoriteListener, which supplies the icon's selected state and receives toggle
 * requests. The two-argument constructor is private, so callers must choose whether the area line
 * is shown. Unlike the history list, the period here is not hidden when column 3 has a value.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

import calvizo.core.view.EllipsizingTextView;

public final class SpotEventListAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private final DecimalFormat ratingFormat;
    private boolean mIsDispArea = false;
    /**
     * May be null; bindView checks it before each use, so without one the icon is shown but its
     * selected state is not set and taps do nothing.
     */
    private SpotEventFavoriteListener mListener;

    /**
     * 通常のリストからコンストラクタを使うことは許可しない.
     */
    private SpotEventListAdapter(Context context, Cursor c) {
        // The true flag is CursorAdapter's auto-requery option.
        super(context, c, true);

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ratingFormat = new DecimalFormat("0.0");
    }

    public SpotEventListAdapter(Context context, Cursor c, boolean isDispArea) {
        this(context, c);
        mIsDispArea = isDispArea;
    }

    public void setOnSpotEventFavoriteChangedListener(SpotEventFavoriteListener l) {
        mListener = l;
    }

    /**
     * Child views found once in newView, including the favourite icon.
     */
    static final class ViewHolder {
        TextView section_header;
        EllipsizingTextView name;
        ViewSwitcher switcher;
        TextView rating;
        RatingBar ratingBar;
        TextView ratingCount;
        EllipsizingTextView periodText;
        TextView areaText;
        EllipsizingTextView text;
        WebImageView picture;
        View iconRepoAddSpotFav;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder)view.getTag();

        // 見出し
        holder.section_header.setText(null);
        // Section headers are always hidden in this list.
        holder.section_header.setVisibility(View.GONE);

        // お供タイトルをレイアウトに代入
        holder.name.setText( cursor.getString(4) );

        // お気に入りアイコン
        holder.iconRepoAddSpotFav.setVisibility(View.VISIBLE);
        // Key, type and picture URL are final locals so the click listener below reports this
        // row's values.
        final String observablePK     = cursor.getString(1);
        final String spotEventFavType = cursor.getString(3);
        final String pictureUrl       = cursor.getString(11);
        if( mListener != null ) {
            // The selected state is asked of the listener on every bind, so a reused view reflects
            // the current row.
            holder.iconRepoAddSpotFav.setSelected( mListener.isSpotEventFavorited(observablePK, spotEventFavType) );
        }
        // Replaces any listener left from the previous row shown in this reused view.
        holder.iconRepoAddSpotFav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                if( mListener != null ) {
                    // Requests the opposite of the icon's current selected state, so a selected
                    // icon asks for fav false; the icon's selected flag itself is not changed
                    // here.
                    mListener.onSpotEventFavoriteChanged(
                            observablePK, spotEventFavType, !clickedView.isSelected(), pictureUrl);
                }
            }
        });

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
		    holder.ratingCount.setText( new StringBuilder().append("レビュー（").append(String.valueOf(rating_count_int)).append("件）").toString() );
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
			StringBuffer sb = new StringBuffer();
			sb.append(cursor.getString(5));
			sb.append(" > ");
			sb.append(cursor.getString(6));
	        holder.areaText.setText(sb.toString());
	        holder.areaText.setVisibility(View.VISIBLE);
		} else {
	        holder.areaText.setVisibility(View.GONE);
		}

		// 期間をレイアウトに代入
		StringBuffer calendar = new StringBuffer();
		String period = cursor.getString(7);
		// Only a null column 7 hides the period; column 3 does not affect it here.
		if (period != null) {
			calendar.append(period);
			holder.periodText.setText(calendar.toString());
			holder.periodText.setVisibility(View.VISIBLE);
		} else {
			holder.periodText.setVisibility(View.GONE);
		}

		// 説明文をレイアウトに代入
		StringBuffer comment = new StringBuffer();
		String description = cursor.getString(8);
		// A null description gives empty text, so the reused view drops the previous row's text.
		if (description != null) {
			comment.append(description);
		}
		holder.text.setText(comment.toString());

        // 表示イメージ設定
		if (pictureUrl != null) {
			// With a URL the image is cropped to fill the view; without one null is passed and the
			// image is centred.
			holder.picture.setImageUrl(pictureUrl);
			holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.picture.setImageUrl(null);
			holder.picture.setScaleType(ImageView.ScaleType.CENTER);
		}
		holder.picture.setVisibility(ImageView.VISIBLE);
	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.adapter_spot_event_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.section_header  = (TextView) view.findViewById(R.id.section_header);
        holder.name            = (EllipsizingTextView) view.findViewById(R.id.name);
        holder.switcher        = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
        holder.rating          = (TextView) view.findViewById(R.id.rating);
        holder.ratingBar       = (RatingBar) view.findViewById(R.id.ratingBar);
        holder.ratingCount     = (TextView) view.findViewById(R.id.ratingCount);
        holder.periodText      = (EllipsizingTextView)view.findViewById(R.id.period_text);
        holder.areaText		   = (TextView)view.findViewById(R.id.area);
        holder.text            = (EllipsizingTextView)view.findViewById(R.id.text);
        holder.picture         = (WebImageView) view.findViewById(R.id.picture);
        // Held as a plain View, since only its visibility, selected state and click listener are
        // used.
        holder.iconRepoAddSpotFav = view.findViewById(R.id.icon_repo_add_spot_fav);

        view.setTag(holder);
        return view;
    }

    /**
     * isSpotEventFavorited gives the icon's selected state; onSpotEventFavoriteChanged receives
     * the requested new state with the row's key, type and picture URL.
     */
    public interface SpotEventFavoriteListener {

        public boolean isSpotEventFavorited(String observablePK, String type);
        public void onSpotEventFavoriteChanged(String observablePK, String type, boolean fav, String pictureUrl);
    }

}
