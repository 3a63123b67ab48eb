/*
 * Custom view that inflates a single image into itself and can load a remote image into it.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import net.brisavik.android.kankou.R;

public class ActionBarBackgroundView extends LinearLayout {

    ImageView mImageView;

    public ActionBarBackgroundView(Context context) {
        this(context, null);
    }

    public ActionBarBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor inflates the image; the one-argument constructor delegates here.
        mImageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_actionbar_background_image, this).findViewById(R.id.action_bar_background_image);
    }

    /**
     * With a non-empty URL, Picasso loads it asynchronously into the image, which is then drawn
     * partly transparent (alpha 100 on the 0 to 255 scale) and stretched to fill. With a null or
     * empty URL, the current drawable is left in place and only centered.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext())
                    .load(url)
                    .into(mImageView);
            mImageView.setAlpha(100);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
}
