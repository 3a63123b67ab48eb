/*
 * Lists hotels from a cursor for selection, reusing the spot-and-event list item layout. newView
 * inflates a row and caches its views in a ViewHolder. bindView fills a recycled row from the
 * hotel at the cursor's row: name, a rating or no-rating message, an optional area label, the
 * picture and a checkbox whose state comes from the listener. Checkbox taps, check-area taps and
 * row taps are all reported to SelectedHotelListener, which holds the selection. Only the checkbox
 * itself keeps any selection state in the adapter.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.HotelSearch;

import calvizo.core.view.EllipsizingTextView;

public final class RHotelListSelectAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private final DecimalFormat ratingFormat;

    /**
     * Only switches the area view between shown and hidden; no area text is set here.
     */
    private boolean mIsDispArea = false;
    private SelectedHotelListener mSelectedHotelListener;
    
    public interface SelectedHotelListener {
        void onListViewClick(String hotelId, String title, boolean isSelected);
        void onCheckBoxChanged(String hotelId, String title, String pictUrl);
        boolean isSelected(String hotelId);
    }

    /**
     * Reachable only through the public constructor, so every instance is created with a display
     * flag and a listener argument.
     */
    private RHotelListSelectAdapter(final Context context, final Cursor cursor) {
        super(context, cursor, true);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ratingFormat = new DecimalFormat("0.0");
    }

    public RHotelListSelectAdapter(final Context context, final Cursor cursor, final boolean isDispArea, final SelectedHotelListener listener) {
    	this(context, cursor);
    	mIsDispArea = isDispArea;
    	mSelectedHotelListener = listener;
    }
    
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final HotelSearch.Hotel hotel = RyoteiContract.HotelSearch.Hotel.loadFromCursor(cursor);
        // Recycled rows may carry a previous header, so it is cleared and hidden because this list
        // has no sections.
        holder.section_header.setText(null);
        holder.section_header.setVisibility(View.GONE);
        final String name = hotel.hotelName;
        holder.name.setText(name);
        holder.switcher.setVisibility(View.VISIBLE);
        // Switcher child 0 is the no-rating message and child 1 the numeric display. For example,
        // a rating of 4 from 7 reviews shows "4.0", a bar at 4 and a count label with 7.
        if (hotel.rating == null) {
            final TextView noRatingText = (TextView) view.findViewById(R.id.no_rating);
            noRatingText.setText("現在クチコミがありません。");
            noRatingText.setVisibility(View.VISIBLE);
            holder.switcher.setDisplayedChild(0);
        } else {
            float value = hotel.rating;
            holder.rating.setText(ratingFormat.format(value));
            holder.ratingBar.setRating(value);
            holder.ratingCount.setText("レビュー（" + String.valueOf(hotel.numberOfRatings) + "件）");
            holder.switcher.setDisplayedChild(1);
        }
        if (mIsDispArea) {
        	holder.areaText.setVisibility(View.VISIBLE);
        } else {
        	holder.areaText.setVisibility(View.GONE);
        }
        // The period and description lines of the shared layout are always hidden in this list.
        holder.periodText.setVisibility(View.GONE);
        holder.text.setVisibility(View.GONE);
        final String pictureURL = hotel.pictureUrl1;
        // A URL is shown cropped to fill the view; without one the image is cleared and centered,
        // so a recycled row never keeps a previous picture.
        if (pictureURL != null) {
            holder.picture.setImageUrl(pictureURL);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.picture.setImageUrl(null);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER);
        }
        holder.picture.setVisibility(View.VISIBLE);
        final String id = hotel.hotelId;

        holder.checkLayout.setVisibility(View.VISIBLE);
        // Checked state and background are reset on every bind, because a recycled row still holds
        // the previous row's state. A listener must be set, as it is queried here.
        if (mSelectedHotelListener.isSelected(id)) {
        	holder.checkbox.setChecked(true);
        	holder.checkLayout.setBackgroundResource(R.color.kankouLightGreen);
        } else {
        	holder.checkbox.setChecked(false);
        	holder.checkLayout.setBackgroundResource(R.color.kankouLightBeige);
        }

        // The CheckBox has already toggled itself when onClick runs, so only the listener and the
        // background need updating.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
	        	mSelectedHotelListener.onCheckBoxChanged(id, name, pictureURL);
	        	changeCheckLayoutBackground(holder);
            }
        });
        // A tap on the surrounding area toggles the box by hand and then takes the same path as a
        // direct checkbox tap.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	holder.checkbox.setChecked(!(holder.checkbox.isChecked()));
            	mSelectedHotelListener.onCheckBoxChanged(id, name, pictureURL);
            	changeCheckLayoutBackground(holder);
            }
        });
        // A row tap reports the checkbox's current state. For example, after the box was ticked, a
        // row tap passes true.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mSelectedHotelListener.onListViewClick(id, name, holder.checkbox.isChecked());
            }
        });

    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Inflated without a parent. The layout is shared with the spot and event list, which is
        // why bindView hides its unused parts.
        final View view = inflater.inflate(R.layout.adapter_spot_event_list_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.section_header = (TextView) view.findViewById(R.id.section_header);
        holder.name = (EllipsizingTextView) view.findViewById(R.id.name);
        holder.switcher = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
        holder.rating = (TextView) view.findViewById(R.id.rating);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        holder.ratingCount = (TextView) view.findViewById(R.id.ratingCount);
        holder.periodText = (EllipsizingTextView) view.findViewById(R.id.period_text);
        holder.areaText = (TextView) view.findViewById(R.id.area);
        holder.text = (EllipsizingTextView) view.findViewById(R.id.text);
        holder.picture = (WebImageView) view.findViewById(R.id.picture);
        holder.checkbox = (CheckBox) view.findViewById(R.id.cb_selected);
        holder.checkLayout = (ViewGroup) view.findViewById(R.id.check_layout);
        view.setTag(holder);
        return view;
    }

    /**
     * 表示項目を保持するViewHolderクラス.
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
        CheckBox checkbox;
        ViewGroup checkLayout;
    }
    
    /**
     * Green marks a checked row and beige an unchecked one, matching the colors set in bindView.
     */
    private void changeCheckLayoutBackground(final ViewHolder holder) {
        if (holder.checkbox.isChecked()) {
            holder.checkLayout.setBackgroundResource(R.color.kankouLightGreen);
        } else {
            holder.checkLayout.setBackgroundResource(R.color.kankouLightBeige);
        }
    }

}
