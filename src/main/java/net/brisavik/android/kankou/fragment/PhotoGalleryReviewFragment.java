/*
 * Shows one picture in a zoomable TouchImageView with a footer of name and caption text. update
 * loads the image with Picasso and fills or hides each text, while the caller toggles the footer
 * and supplies a click listener for the image. Every method needs the views bound first.
 */
package net.brisavik.android.kankou.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.TouchImageView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_photo_gallery_review)
public class PhotoGalleryReviewFragment extends Fragment {

    @ViewById(R.id.fragment_photo_gallery_review_footer_layout)
    LinearLayout mFooterLayout;

    @ViewById(R.id.fragment_photo_gallery_review_image)
    TouchImageView mImageView;

    @ViewById(R.id.fragment_photo_gallery_review_name_text)
    TextView mNameText;

    @ViewById(R.id.fragment_photo_gallery_review_caption_text)
    TextView mCaptionText;

    public void update(String imageUrl, String nameString, String caption) {
        // A null or empty URL returns at once, leaving the image and both texts as they were.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Picasso loads asynchronously, so the image appears after this method returns.
        Picasso.with(getActivity().getApplicationContext()).load(imageUrl).into(mImageView);
        if (!TextUtils.isEmpty(nameString)) {
            mNameText.setText(nameString);
        } else {
            // A null or empty name hides the view rather than showing blank text; the caption
            // below follows the same rule.
            mNameText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(caption)) {
            mCaptionText.setText(caption);
        } else {
            mCaptionText.setVisibility(View.GONE);
        }
    }

    public void changeFooterVisibility() {
        if (mFooterLayout.getVisibility() == View.VISIBLE) {
            mFooterLayout.setVisibility(View.GONE);
        } else {
            mFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mImageView.setOnClickListener(listener);
    }
}
