/*
 * Subclass that supplies the threading and state handling requested by the base fragment's
 * annotations. Each main-thread callback override posts the base method to UiThreadExecutor with
 * no delay. Each background override runs the base method on BackgroundExecutor and sends any
 * Throwable to the default uncaught exception handler. mQueryInfoMap is saved as a Serializable in
 * onSaveInstanceState and restored in onCreate before the base onCreate runs, and the content view
 * is tracked so lookups return null when there is no view.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPlanRepoListApiFragment_
        extends RPlanRepoListApiFragment
        implements HasViews {

    /**
     * Collects the view-change listeners registered during init_; they are notified once the view
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs and puts the previous one back
        // afterwards, so registrations made during init attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // State is restored before super.onCreate, so the base class already sees the saved map.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The view is null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment does not keep the destroyed view and later lookups return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the registered listeners that the view is now available.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating instances; build() returns this subclass with the builder's
     * arguments set.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that restoreSavedInstanceState_ reads.
        outState.putSerializable("mQueryInfoMap", mQueryInfoMap);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is nothing to restore, so the field keeps its empty map.
        if (savedInstanceState == null) {
            return;
        }
        // Replaces the map created at construction with the saved one.
        mQueryInfoMap = (HashMap<Integer, QueryInfo>) savedInstanceState.getSerializable("mQueryInfoMap");
    }

    @Override
    void onResetQuery(final RPlanRepoListFragmentInterface listener, final String version) {
        // Posted to the main thread with no delay, so this call returns before the listener runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoListApiFragment_.super.onResetQuery(listener, version);
            }
        }, 0L);
    }

    @Override
    void onStartQuery(final RPlanRepoListFragmentInterface listener, final String version) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoListApiFragment_.super.onStartQuery(listener, version);
            }
        }, 0L);
    }

    @Override
    void onResultQuery(final RPlanRepoListFragmentInterface listener, final String version, final int displayFrom, final int numberOfResults) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoListApiFragment_.super.onResultQuery(listener, version, displayFrom, numberOfResults);
            }
        }, 0L);
    }

    @Override
    void onFinishQuery(final RPlanRepoListFragmentInterface listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoListApiFragment_.super.onFinishQuery(listener);
            }
        }, 0L);
    }

    @Override
    void onFailedQuery(final RPlanRepoListFragmentInterface listener, final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoListApiFragment_.super.onFailedQuery(listener, e);
            }
        }, 0L);
    }

    @Override
    void onInvalidAuthFailed(final RPlanRepoListFragmentInterface listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoListApiFragment_.super.onInvalidAuthFailed(listener);
            }
        }, 0L);
    }

    @Override
    void searchRyoteiList(final RPlanRepoListFragmentInterface listener, final Integer ryoteiType, final boolean reset, final boolean withTokenFlg) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RPlanRepoListApiFragment_.super.searchRyoteiList(listener, ryoteiType, reset, withTokenFlg);
                } catch (Throwable t) {
                    // Failures go to the default handler so they are not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    void deleteOldData(final String version) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RPlanRepoListApiFragment_.super.deleteOldData(version);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * Builds the subclass instance and copies the builder's arguments into it.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RPlanRepoListApiFragment> {

        @Override
        public RPlanRepoListApiFragment build() {
            RPlanRepoListApiFragment_ fragment_ = new RPlanRepoListApiFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
