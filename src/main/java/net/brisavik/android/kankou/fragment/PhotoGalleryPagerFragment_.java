/*
 * Subclass of PhotoGalleryPagerFragment that inflates its layout and fills the @ViewById fields.
 * onCreate registers this fragment with its own OnViewChangedNotifier, onCreateView keeps the
 * inflated root in contentView_, and onViewCreated fires that notifier so onViewChanged looks up
 * each view by id. onDestroyView clears the root and every bound field, so they stay null until
 * the next view exists. The nested builder creates instances carrying arguments.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoGalleryPagerFragment_
        extends PhotoGalleryPagerFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // fragment's notifier is swapped in first and the previous one restored afterwards,
        // keeping the registration from landing on another instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups at those times
        // leave the fields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here, so the layout is inflated without attaching it; the
        // container attaches it later.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_photo_gallery_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the old view hierarchy be collected while the fragment
        // itself lives on, for example on a back stack.
        contentView_ = null;
        mViewPager = null;
        mFooterLayout = null;
        mNameText = null;
        mCaptionText = null;
        mCountText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, after onCreateView has stored contentView_; any parent code that
        // uses the views, such as startPhotoGallery, must run at or after this point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = (ViewPager) hasViews.internalFindViewById(R.id.fragment_photo_gallery_viewpager);
        mFooterLayout = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_photo_gallery_footer_layout);
        mNameText = (TextView) hasViews.internalFindViewById(R.id.fragment_photo_gallery_info_text);
        mCaptionText = (TextView) hasViews.internalFindViewById(R.id.fragment_photo_gallery_caption_text);
        mCountText = (TextView) hasViews.internalFindViewById(R.id.fragment_photo_gallery_count_text);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PhotoGalleryPagerFragment> {

        @Override
        public PhotoGalleryPagerFragment build() {
            // Builds the subclass rather than the parent so that view binding takes place; args
            // holds whatever the builder collected.
            PhotoGalleryPagerFragment_ fragment_ = new PhotoGalleryPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
