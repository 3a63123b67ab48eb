/*
 * Pages the images of a cursor, each page showing the image loaded by Picasso from its imgUrl4l
 * and, when enabled, a like button. Each page's PageInfo key records the view, the cursor it was
 * built from, the image id and its liked state. getItemPosition returns POSITION_NONE when the
 * cursor has been replaced or the listener's liked answer differs, so notifyDataSetChanged
 * rebuilds those pages. swapCursor replaces the cursor without closing it, while changeCursor also
 * closes the old one. The adapter starts with no cursor and zero pages.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;

/**
 * 個別画像表示用ページアダプタ.
 */
public class RPhotoDetailPagerAdapter extends PagerAdapter {
    private Cursor mCursor;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Set once at construction, and it decides whether any page shows the like button.
     */
    private final boolean mShowLikeButton;
    /**
     * Optional. Without it, the like button is shown unselected and has no click handler.
     */
    private OnImageLikedListener mListener;

    public interface OnImageLikedListener {
        boolean isImageLiked(String imgId);
        void likeImage(String imgId);
    }


    public RPhotoDetailPagerAdapter(final Context context, final boolean showLikeButton) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mShowLikeButton = showLikeButton;
        mCursor = null;
    }


    public void setOnImageLikedListener(final OnImageLikedListener listener) {
        mListener = listener;
    }


    @Override
    public int getCount() {
        if (mCursor == null) {
            return 0;
        } else {
            return mCursor.getCount();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        if ((object == null) || !(object instanceof PageInfo)) {
            return false;
        } else {
            final PageInfo pageInfo = (PageInfo)object;
            return (view == pageInfo.view);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        if ((object != null) && (object instanceof PageInfo)) {
            final PageInfo pageInfo = (PageInfo)object;
            // Cursors are compared by identity, so any cursor swap rebuilds every page, even one
            // for the same image.
            if (pageInfo.cursor != mCursor) {
                return POSITION_NONE;
            } else if ((mListener != null) && (pageInfo.isLiked != mListener.isImageLiked(pageInfo.imageId))) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = mInflater.inflate(R.layout.adapter_r_photo_detail, container, false);
        final PageInfo pageInfo = new PageInfo();
        pageInfo.view = view;
        pageInfo.cursor = mCursor;

        // For a position the cursor cannot reach, a blank page is still added, and its key keeps a
        // null image id and isLiked false.
        if (mCursor.moveToPosition(position)) {
            // 画像情報の設定
            final RyoteiCassetteList.CassetteImage image = RyoteiContract.RyoteiCassetteList.CassetteImage
                .loadFromCursor(mCursor);
            final ImageView imgV = (ImageView)view.findViewById(R.id.image);
            Picasso.with(mContext).load(Uri.parse(image.imgUrl4l)).into(imgV);
            pageInfo.imageId = image.imgId;
            // Starts as false and changes only when the like button is shown and the listener
            // reports the image as liked.
            pageInfo.isLiked = false;

            // いいね！設定
            if (mShowLikeButton) {
                final ImageButton likeButton = (ImageButton)view.findViewById(R.id.like_pict);
                likeButton.setVisibility(View.VISIBLE);
                if (mListener != null) {
                    final boolean isLiked = mListener.isImageLiked(image.imgId);
                    if (isLiked) {
                        pageInfo.isLiked = true;
                        likeButton.setSelected(true);
                        // 「いいね！」ボタンの押下を無効化
                        likeButton.setOnClickListener(null);
                    } else {
                        likeButton.setSelected(false);
                        // The click only asks the listener to like the image. The button updates
                        // only when this page is rebuilt through getItemPosition.
                        likeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (mListener != null) {
                                    mListener.likeImage(image.imgId);
                                }
                            }
                        });
                    }
                }
            }
        }

        container.addView(view);

        return pageInfo;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Keys that are not PageInfo have no view to remove and are ignored.
        if ((object != null) && (object instanceof PageInfo)) {
            container.removeView(((PageInfo)object).view);
        }
    }

    /**
     * The old cursor is not closed and is returned to the caller to handle. A refresh is triggered
     * even when the same cursor is passed, so swapping in the same cursor just refreshes the liked
     * states.
     */
    public Cursor swapCursor(final Cursor newCursor) {
        final Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * The old cursor is closed unless it is the same one passed in, so reapplying the current
     * cursor never closes it.
     */
    public void changeCursor(final Cursor cursor) {
        final Cursor oldCursor = swapCursor(cursor);
        if ((oldCursor != null) && (oldCursor != cursor)) {
            oldCursor.close();
        }
    }


    /**
     * Snapshot that getItemPosition compares against the current cursor and liked state.
     */
    static class PageInfo {
        View view;
        String imageId;
        boolean isLiked;
        Cursor cursor;
    }

}
