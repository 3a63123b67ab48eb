/*
 * Subclass of PhotoGalleryReviewFragment that inflates fragment_photo_gallery_review and binds its
 * footer, image and two text fields. The order is fixed: onCreate registers the fragment with its
 * own notifier, onCreateView keeps the inflated root in contentView_, onViewCreated notifies, and
 * onViewChanged resolves each field by id from that root. After onDestroyView all fields are null
 * until the next view is created, so calls to update and the other parent methods must wait for
 * onViewCreated.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.TouchImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoGalleryReviewFragment_
        extends PhotoGalleryReviewFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current; restoring it after init_ confines
        // the registration to this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root yet, or after destruction, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fallback inflate when the parent supplies no view; attachToRoot is false because the
        // fragment manager adds the view to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_photo_gallery_review, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mFooterLayout = null;
        // Nulling the bound views stops the fragment from holding the old hierarchy after it
        // leaves the screen.
        mImageView = null;
        mNameText = null;
        mCaptionText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mFooterLayout = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_photo_gallery_review_footer_layout);
        // The cast assumes the view with this id is a TouchImageView; any other type throws
        // ClassCastException.
        mImageView = (TouchImageView) hasViews.internalFindViewById(R.id.fragment_photo_gallery_review_image);
        mNameText = (TextView) hasViews.internalFindViewById(R.id.fragment_photo_gallery_review_name_text);
        mCaptionText = (TextView) hasViews.internalFindViewById(R.id.fragment_photo_gallery_review_caption_text);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PhotoGalleryReviewFragment> {

        @Override
        public PhotoGalleryReviewFragment build() {
            PhotoGalleryReviewFragment_ fragment_ = new PhotoGalleryReviewFragment_();
            // Hands the builder's arguments Bundle to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
