/*
 * A subclass of SpotEventGourmetDetailFragment that binds its view fields and moves selected calls
 * onto other threads using the AndroidAnnotations runtime. onCreate installs this instance's
 * OnViewChangedNotifier so that init_ registers the fragment as its listener. Later, onViewCreated
 * fires that notifier, and onViewChanged looks up each child view through internalFindViewById on
 * the stored root view. updateViews and onFailedQuery run on the UI thread, while the four API
 * calls run on the background executor, with any throwable passed to the default
 * uncaught-exception handler. onDestroyView clears the root and every bound field.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.view.SpotEventDetailInfoOutlineView;
import net.brisavik.android.kankou.view.SpotEventDetailPictureOverlayView;
import net.brisavik.android.kankou.view.SpotEventDetailReviewOutlineView;
import net.brisavik.android.kankou.view.SpotEventDetailTabView;
import net.brisavik.android.kankou.view.SpotEventGourmetDetailActionView;
import net.brisavik.android.kankou.view.SpotEventGourmetDetailSupportInfoView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailFragment_
    extends SpotEventGourmetDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView. internalFindViewById searches it, and returns null
     * before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Notifier owned by this instance. It only reaches onViewChanged if init_ registered the
     * fragment while this notifier was the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds the listener to whichever notifier is
        // current, so this one is installed first. The previous notifier is restored afterwards so
        // that other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; the gourmet detail layout is inflated only
        // when the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_spot_event_gourmet_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and each bound view lets the destroyed view tree be released while the
        // fragment instance itself lives on.
        contentView_ = null;
        mSpotEventDetailPictureOverlayView = null;
        mSpotEventGourmetDetailActionView = null;
        mSpotEventGourmetDetailSupportInfoView = null;
        mFragmentLayout = null;
        mSpotEventDetailTabView = null;
        mSpotEventDetailInfoOutlineView = null;
        mSpotEventDetailReviewOutlineView = null;
        childFragmentLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the bound fields are still null during that
        // parent call and are filled only by the onViewChanged triggered here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the field's type. A missing id leaves the field null, and a view of
        // another class throws ClassCastException.
        mSpotEventDetailPictureOverlayView = ((SpotEventDetailPictureOverlayView) hasViews.internalFindViewById(R.id.fragment_detail_overlay_view));
        mSpotEventGourmetDetailActionView = ((SpotEventGourmetDetailActionView) hasViews.internalFindViewById(R.id.fragment_detail_action_view));
        mSpotEventGourmetDetailSupportInfoView = ((SpotEventGourmetDetailSupportInfoView) hasViews.internalFindViewById(R.id.fragment_detail_support_info_view));
        mFragmentLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_body_layout));
        mSpotEventDetailTabView = ((SpotEventDetailTabView) hasViews.internalFindViewById(R.id.fragment_spot_event_detail_tab_view));
        mSpotEventDetailInfoOutlineView = ((SpotEventDetailInfoOutlineView) hasViews.internalFindViewById(R.id.fragment_spot_event_detail_info_view));
        mSpotEventDetailReviewOutlineView = ((SpotEventDetailReviewOutlineView) hasViews.internalFindViewById(R.id.fragment_spot_event_detail_review_view));
        childFragmentLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_spot_event_detail_tab_layout));
    }

    @Override
    public void updateViews() {
        // Runs the parent's updateViews on the UI thread with no delay, so it can be called from a
        // background thread such as one of the API tasks below.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SpotEventGourmetDetailFragment_.super.updateViews();
            }

        }
        , 0);
    }

    @Override
    public void onFailedQuery() {
        // Like updateViews, the parent's failure handling is moved onto the UI thread so it may
        // touch views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SpotEventGourmetDetailFragment_.super.onFailedQuery();
            }

        }
        , 0);
    }

    @Override
    protected void callSpotDetailApi() {
        // The parent's request runs on the background executor and this method returns at once. A
        // Throwable is passed to the default uncaught-exception handler rather than ending
        // silently inside the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SpotEventGourmetDetailFragment_.super.callSpotDetailApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void callDetailCommentListApi() {
        // Same background dispatch as callSpotDetailApi, for the comment list request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SpotEventGourmetDetailFragment_.super.callDetailCommentListApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void callRyoteiListApi() {
        // Same background dispatch, for the list request of the parent's callRyoteiListApi.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SpotEventGourmetDetailFragment_.super.callRyoteiListApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void callSpotEventPictureListApi() {
        // Same background dispatch, for the picture list request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SpotEventGourmetDetailFragment_.super.callSpotEventPictureListApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder returned by builder(). build() attaches the collected args to a new instance of this
     * subclass, so the binding and threading above apply to the fragment it makes.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SpotEventGourmetDetailFragment>
    {


        @Override
        public SpotEventGourmetDetailFragment build() {
            SpotEventGourmetDetailFragment_ fragment_ = new SpotEventGourmetDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
