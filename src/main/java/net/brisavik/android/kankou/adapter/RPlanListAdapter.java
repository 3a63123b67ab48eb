/*
 * Binds each cursor row, loaded as a RyoteiSearch.Ryotei, to a list item that shows a picture, a
 * title and a start–end date text. newView inflates the item once and stores its child views in a
 * ViewHolder as the view's tag. bindView runs for every row, including recycled views, and refills
 * those cached views, so it must set each field it touches.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.util.RyoteiSearchUtil;

import calvizo.core.view.EllipsizingTextView;

public final class RPlanListAdapter extends CursorAdapter {

    private final LayoutInflater inflater;

    /**
     * Fixed at construction; when true, every item built by newView gets the taller picture
     * height.
     */
    private final boolean mIsShowDetail;

    public RPlanListAdapter(final Context context, final Cursor cursor, boolean isShowDetail) {
        // Passing true asks CursorAdapter to requery automatically when the cursor's content
        // changes.
        super(context, cursor, true);
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.mIsShowDetail = isShowDetail;
    }

    @Override
    public void bindView(final View view, Context context, final Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(cursor);
        final String imageUrl = ryotei.imgUrlXl;
        // Picasso does not accept an empty path, so a null or empty URL loads the placeholder
        // drawable directly. Setting an image in both branches also replaces any image left in a
        // recycled view, and a URL that fails to load falls back to the same placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(mContext).load(imageUrl).error(R.drawable.bg_ph_default)
                    .into(holder.picture);
        } else {
            Picasso.with(mContext).load(R.drawable.bg_ph_default).into(holder.picture);
        }

        holder.title.setText(ryotei.title);
        holder.startEndDate.setText(RyoteiSearchUtil.toStartEndDate(mContext, ryotei.ryoteiStartDate, ryotei.ryoteiEndDate));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating without a parent means the layout root's own layout parameters from XML are
        // not applied.
        View view = this.inflater.inflate(R.layout.adapter_r_plan_repo_list, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (EllipsizingTextView) view.findViewById(R.id.titleText);
        holder.startEndDate = (EllipsizingTextView) view.findViewById(R.id.startAndEndDateText);
        holder.picture = (ImageView) view.findViewById(R.id.picture);
        // A new RelativeLayout.LayoutParams replaces the picture's params from the layout file,
        // giving full width and the editPlanPictureHeight dimension as its height.
        if (mIsShowDetail) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.editPlanPictureHeight));
            holder.picture.setLayoutParams(params);
        }
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the looked-up child views so bindView does not call findViewById for every row.
     */
    final static class ViewHolder {

        public ImageView picture;

        public EllipsizingTextView title;

        public EllipsizingTextView startEndDate;
    }
}
