/*
 * Subclass of RPhotoDetailFragment that injects its arguments, binds the pager and moves the
 * annotated methods onto their threads. During onCreate it copies the cassette database id and the
 * like-button flag from the arguments. onCreateView falls back to inflating the photo-detail
 * layout, and onViewCreated fires a private notifier whose onViewChanged binds mViewPager and
 * calls initAfterViews. createImageLikedInfo and likeImage are wrapped to run in the background,
 * and updateViewPager, showProgress and hideProgress are queued on the UI thread. FragmentBuilder_
 * collects both arguments into a bundle before build.
 */
package net.brisavik.android.kankou.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPhotoDetailFragment_
    extends RPhotoDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These equal the parent's BUNDLE_KEY constants and the literals in the builder setters; all
     * three must stay in step.
     */
    public static final String M_CASSETTE_DB_ID_ARG = "cassette_db_id";
    public static final String M_SHOW_LIKE_BUTTON_ARG = "show_like_button";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in the private notifier around init_ ties the registration inside it to this
        // fragment's onViewCreated call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (this.contentView_ == null)?null:((T) this.contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflation here happens only when the parent's onCreateView returns null; attachToRoot is
        // false, since the framework attaches the returned view.
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_r_photo_detail, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // mViewPager is cleared with the content view, so it is null between onDestroyView and the
        // next onViewChanged.
        mViewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so both fields are set before
        // initAfterViews reads them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RPhotoDetailFragment_.FragmentBuilder_ builder() {
        return new RPhotoDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        // The pager is bound before initAfterViews, which sets its adapter.
        initAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // containsKey keeps field defaults for absent keys: with no arguments, mCassetteDbId
            // stays 0 and mShowLikeButton stays false.
            if (args_.containsKey(M_CASSETTE_DB_ID_ARG)) {
                this.mCassetteDbId = args_.getLong(M_CASSETTE_DB_ID_ARG);
            }
            if (args_.containsKey(M_SHOW_LIKE_BUTTON_ARG)) {
                this.mShowLikeButton = args_.getBoolean(M_SHOW_LIKE_BUTTON_ARG);
            }
        }
    }

    @Override
    void updateViewPager() {
        // updateViewPager is called from the background liked-id task, so the adapter refresh is
        // queued on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPhotoDetailFragment_.super.updateViewPager();
            }
        }
        , 0);
    }

    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPhotoDetailFragment_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPhotoDetailFragment_.super.hideProgress();
            }
        }
        , 0);
    }

    @Override
    void createImageLikedInfo(final Cursor cursor) {
        // The cursor is final so the task can capture it; the parent's read then runs off the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RPhotoDetailFragment_.super.createImageLikedInfo(cursor);
                } catch (Throwable e) {
                    // Failures from the background body go to the default uncaught handler instead
                    // of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void likeImage(final String imageId) {
        // The adapter's like callback returns at once; the network call and local insert in the
        // parent run on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RPhotoDetailFragment_.super.likeImage(imageId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RPhotoDetailFragment_.FragmentBuilder_, RPhotoDetailFragment>
    {


        @Override
        public RPhotoDetailFragment build() {
            // Example: builder().mCassetteDbId(42).mShowLikeButton(true).build() yields an
            // instance whose args hold 42 and true, which injectFragmentArguments_ copies into the
            // fields during onCreate.
            RPhotoDetailFragment_ fragment_ = new RPhotoDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RPhotoDetailFragment_.FragmentBuilder_ mCassetteDbId(long cassetteDbId) {
            // The key literal matches M_CASSETTE_DB_ID_ARG, which injectFragmentArguments_ reads.
            args.putLong("cassette_db_id", cassetteDbId);
            return this;
        }

        public RPhotoDetailFragment_.FragmentBuilder_ mShowLikeButton(boolean showLikeButton) {
            // The key literal matches M_SHOW_LIKE_BUTTON_ARG; each setter returns the builder so
            // calls can be chained.
            args.putBoolean("show_like_button", showLikeButton);
            return this;
        }

    }

}
