/*
 * Shows a list of spot and event pictures as ViewPager pages, each an inflated layout whose
 * TouchImageView is filled by Picasso from the picture's URL. Tapping an image posts a
 * PhotoImageClickEvent with that picture on the shared event bus. Each page is keyed by its own
 * root view, and destroyItem removes that view from the pager.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.PhotoImageClickEvent;
import net.brisavik.android.kankou.rest.SpotEventPictureList;
import net.brisavik.android.kankou.ui.TouchImageView;

/**
 * PhotoGalleryActivityのViewPager用Adapter.
 */
public class PhotoGalleryPagerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private Context mContext;

    /**
     * 表示する写真.
     */
    private SpotEventPictureList mSpotEventPictureList;

	public PhotoGalleryPagerAdapter(Context context, SpotEventPictureList spotEventPictureList) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext  = context;
        mSpotEventPictureList = spotEventPictureList;
	}
	
	@Override
	public int getCount() {
		// The count includes null entries and entries without a URL, even though instantiateItem
		// builds no page for them.
		return mSpotEventPictureList.pictuers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The key returned by instantiateItem is the page view itself, so a simple equality check
		// matches them.
		return view.equals(obj);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 写真または写真URLが無い場合はページを作らない
		final SpotEventPictureList.Picture picture = mSpotEventPictureList.pictuers.get(position);
    	// For a missing picture or an empty URL, no view is added and a null key is returned,
    	// which matches no view.
    	if (picture == null) return null;
        if (TextUtils.isEmpty(picture.pictUrl)) return null;
    	final View view = mInflater.inflate(R.layout.view_photo_gallery, container, false);
		final TouchImageView img = (TouchImageView) view.findViewById(R.id.view_photo_gallery_image);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler captures this page's picture, so the posted event always refers to
				// the picture that was tapped.
				BusHolder.get().post(new PhotoImageClickEvent(picture, true));
			}
		});
		// Picasso loads the image in the background and sets it on the view when it arrives.
		Picasso.with(mContext).load(picture.pictUrl).into(img);
        container.addView(view);
		return view;
	}
	
	/**
	 * The container is cast to ViewPager, so this adapter must only be attached to a ViewPager.
	 */
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
