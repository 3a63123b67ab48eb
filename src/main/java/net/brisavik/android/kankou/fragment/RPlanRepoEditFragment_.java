/*
 * Wires RPlanRepoEditFragment into the AndroidAnnotations runtime. During onCreate, before the
 * base class runs, it registers for view notifications, copies boolean flags from the fragment
 * arguments and restores five saved fields. Once the view exists, it binds the recycler, progress,
 * empty, retry and repo preview, publish and unpublish views, then calls initAfterViews. Image
 * resizing, itinerary requests, removal and database updates run on a background thread, while the
 * list, loader, error, button and result callbacks are posted back to the main thread.
 * FragmentBuilder_ writes the flags under the same keys that the injection step reads.
 */
package net.brisavik.android.kankou.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Date;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.RyoteiRegister;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPlanRepoEditFragment_
    extends RPlanRepoEditFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These argument keys are shared by FragmentBuilder_ and injectFragmentArguments_, but the
     * latter repeats the same literals, so a change here must be made there too.
     */
    public final static String M_IS_EDITABLE_ARG = "key_is_editable";
    public final static String M_USE_AUTH_TOKEN_ARG = "key_use_auth_token";
    public final static String M_SHOW_CONVERT_TO_PLAN_ARG = "key_show_convert_to_plan";
    public final static String M_SHOW_DELETE_ARG = "key_show_delete";
    public final static String M_IS_PREVIEW_ARG = "key_is_preview";
    public final static String M_IS_SHOW_SUMMARY_ARG = "key_is_show_summary";
    public final static String M_SHOW_REPO_FAVORITE_ARG = "key_show_repo_favorite";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current so the registration in init_ goes to this
        // fragment's notifier; the previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so the base onCreate already sees the argument flags and the restored state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast to T is unchecked, so a type mismatch surfaces as a ClassCastException where
        // the caller uses the result.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class supplies no view, this falls back to inflating
        // fragment_r_plan_repo_edit. attachToRoot is false because the fragment manager adds the
        // returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_r_plan_repo_edit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears every bound view so no reference to the destroyed hierarchy outlives it;
        // onViewChanged binds them again on the next view creation.
        mRecyclerView = null;
        mProgressContainer = null;
        mListContainer = null;
        mLayoutEmpty = null;
        mRetryButton = null;
        mLayoutPreviewRepo = null;
        mButtonPreviewRepo = null;
        mLayoutUnpublishRepo = null;
        mButtonUnpublishRepo = null;
        mLayoutPublishRepo = null;
        mButtonPublishRepo = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier onCreate made current, which is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Argument flags and saved fields are separate sets, so the order of these two steps
        // changes no value.
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RPlanRepoEditFragment_.FragmentBuilder_ builder() {
        return new RPlanRepoEditFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the inflated layout. The explicit casts
        // to RecyclerView and Button throw if the id belongs to another widget type.
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        mProgressContainer = hasViews.internalFindViewById(R.id.progress);
        mListContainer = hasViews.internalFindViewById(R.id.list_container);
        mLayoutEmpty = hasViews.internalFindViewById(android.R.id.empty);
        mRetryButton = ((Button) hasViews.internalFindViewById(R.id.button_retry));
        mLayoutPreviewRepo = hasViews.internalFindViewById(R.id.layout_preview_repo);
        mButtonPreviewRepo = ((Button) hasViews.internalFindViewById(R.id.button_preview_repo));
        mLayoutUnpublishRepo = hasViews.internalFindViewById(R.id.layout_unpublish_repo);
        mButtonUnpublishRepo = ((Button) hasViews.internalFindViewById(R.id.button_unpublish_repo));
        mLayoutPublishRepo = hasViews.internalFindViewById(R.id.layout_publish_repo);
        mButtonPublishRepo = ((Button) hasViews.internalFindViewById(R.id.button_publish_repo));
        // Called only after every field above is set, so initAfterViews can use all of them.
        initAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or for an absent key, the field keeps its initial value; containsKey
        // matters because getBoolean would otherwise turn a missing key into false.
        if (args!= null) {
            if (args.containsKey("key_is_editable")) {
                mIsEditable = args.getBoolean("key_is_editable");
            }
            if (args.containsKey("key_use_auth_token")) {
                mUseAuthToken = args.getBoolean("key_use_auth_token");
            }
            if (args.containsKey("key_show_convert_to_plan")) {
                mShowConvertToPlan = args.getBoolean("key_show_convert_to_plan");
            }
            if (args.containsKey("key_show_delete")) {
                mShowDelete = args.getBoolean("key_show_delete");
            }
            if (args.containsKey("key_is_preview")) {
                mIsPreview = args.getBoolean("key_is_preview");
            }
            if (args.containsKey("key_is_show_summary")) {
                mIsShowSummary = args.getBoolean("key_is_show_summary");
            }
            if (args.containsKey("key_show_repo_favorite")) {
                mShowRepoFavorite = args.getBoolean("key_show_repo_favorite");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match the one read in restoreSavedInstanceState_.
        outState.putString("mVersion", mVersion);
        outState.putString("mRyoteiVersion", mRyoteiVersion);
        outState.putString("mDeleteCassetteId", mDeleteCassetteId);
        outState.putString("mImgUrlXl", mImgUrlXl);
        outState.putBoolean("mSpotAddSucceed", mSpotAddSucceed);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first creation has no bundle, so the five fields keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        mVersion = savedInstanceState.getString("mVersion");
        mRyoteiVersion = savedInstanceState.getString("mRyoteiVersion");
        mDeleteCassetteId = savedInstanceState.getString("mDeleteCassetteId");
        mImgUrlXl = savedInstanceState.getString("mImgUrlXl");
        // getBoolean yields false if the key is missing, and getString yields null.
        mSpotAddSucceed = savedInstanceState.getBoolean("mSpotAddSucceed");
    }

    @Override
    void onPreResizeImage(final Uri imageUri) {
        // Posts the base method to the main thread with zero delay and returns at once, so
        // background work such as resizeImage can call it; the Uri is captured as a final
        // parameter.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.onPreResizeImage(imageUri);
            }
        }, 0L);
    }

    @Override
    void showErrorInUiThread() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.showErrorInUiThread();
            }
        }, 0L);
    }

    @Override
    void createListAdapter(final Date startDate, final Date endDate) {
        // Both dates are captured and passed to the base method on the main thread. This returns
        // before the base method has run, so callers cannot rely on its effects right after the
        // call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.createListAdapter(startDate, endDate);
            }
        }, 0L);
    }

    @Override
    void restartCassetteLoader(final String version) {
        // The same main-thread hand-off, carrying version.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.restartCassetteLoader(version);
            }
        }, 0L);
    }

    @Override
    void onSuccessRemoveRepo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.onSuccessRemoveRepo();
            }
        }, 0L);
    }

    /**
     * The exception is passed unchanged to the base handler on the main thread.
     */
    @Override
    void onFailedRemoveRepo(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.onFailedRemoveRepo(e);
            }
        }, 0L);
    }

    @Override
    void goLogin(final int requestCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.goLogin(requestCode);
            }
        }, 0L);
    }

    @Override
    void enablePublishButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.enablePublishButton();
            }
        }, 0L);
    }

    @Override
    void onSaveFinished(final int requestCode) {
        // Tasks posted with zero delay run on the main thread in the order they were posted, so a
        // later onSaveFinished follows earlier posts such as enablePublishButton.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditFragment_.super.onSaveFinished(requestCode);
            }
        }, 0L);
    }

    @Override
    void resizeImage(final Uri imageUri) {
        // Runs the base resizeImage on a background thread and returns immediately, so its effects
        // are not in place when this returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RPlanRepoEditFragment_.super.resizeImage(imageUri);
                } catch (Throwable e) {
                    // An error in the task is passed to the default uncaught exception handler
                    // with the worker thread, so it is handled like any uncaught error on that
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestRyotei(final String ryoteiId) {
        // The same background hand-off, capturing ryoteiId; nothing is returned to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RPlanRepoEditFragment_.super.requestRyotei(ryoteiId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void removeRyotei(final String ryoteiId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RPlanRepoEditFragment_.super.removeRyotei(ryoteiId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateRyoteiDb(final int requestCode, final RyoteiRegister ryoteiRegister) {
        // Public, unlike the other background methods; the request code and register object are
        // captured and passed unchanged to the base method on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RPlanRepoEditFragment_.super.updateRyoteiDb(requestCode, ryoteiRegister);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RPlanRepoEditFragment>
    {


        @Override
        public RPlanRepoEditFragment build() {
            // Builds this subclass so argument injection and view binding apply, and gives it the
            // accumulated args.
            RPlanRepoEditFragment_ fragment_ = new RPlanRepoEditFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its flag under the key that injectFragmentArguments_ reads and
         * returns the builder for chaining. A flag that is never set stays absent, which leaves
         * the fragment's own default.
         */
        public RPlanRepoEditFragment_.FragmentBuilder_ mIsEditable(boolean mIsEditable) {
            args.putBoolean("key_is_editable", mIsEditable);
            return this;
        }

        public RPlanRepoEditFragment_.FragmentBuilder_ mUseAuthToken(boolean mUseAuthToken) {
            args.putBoolean("key_use_auth_token", mUseAuthToken);
            return this;
        }

        public RPlanRepoEditFragment_.FragmentBuilder_ mShowConvertToPlan(boolean mShowConvertToPlan) {
            args.putBoolean("key_show_convert_to_plan", mShowConvertToPlan);
            return this;
        }

        public RPlanRepoEditFragment_.FragmentBuilder_ mShowDelete(boolean mShowDelete) {
            args.putBoolean("key_show_delete", mShowDelete);
            return this;
        }

        public RPlanRepoEditFragment_.FragmentBuilder_ mIsPreview(boolean mIsPreview) {
            args.putBoolean("key_is_preview", mIsPreview);
            return this;
        }

        public RPlanRepoEditFragment_.FragmentBuilder_ mIsShowSummary(boolean mIsShowSummary) {
            args.putBoolean("key_is_show_summary", mIsShowSummary);
            return this;
        }

        public RPlanRepoEditFragment_.FragmentBuilder_ mShowRepoFavorite(boolean mShowRepoFavorite) {
            args.putBoolean("key_show_repo_favorite", mShowRepoFavorite);
            return this;
        }

    }

}
