/*
 * Shows one picture loaded from a URL with Picasso, center-cropped into the ImageView found in the
 * inflated layout.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import net.brisavik.android.kankou.R;

/**
 * Both constructors inflate the layout. When built with just a Context,
 * the two-argument constructor is used with no attributes.
 */
public class SpotEventGourmetDetailPicture extends LinearLayout {

    ImageView mImageView;

    public SpotEventGourmetDetailPicture(Context context) {
        this(context, null);
    }

    public SpotEventGourmetDetailPicture(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout and returns this view, so the lookup
        // searches its children.
        View v = li.inflate(R.layout.view_detail_picture, this);
        mImageView = (ImageView)v.findViewById(R.id.photo_image);
    }

    public void setUrl(String url){
        // A null or empty URL leaves the current image as it is. Otherwise Picasso loads the image
        // asynchronously and sets it into mImageView when it arrives.
        if(!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).into(mImageView);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
