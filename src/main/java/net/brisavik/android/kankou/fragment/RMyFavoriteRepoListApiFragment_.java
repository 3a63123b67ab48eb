/*
 * Adds threading and saved-state handling on top of RMyFavoriteRepoListApiFragment. During
 * onCreate it installs its own view-change notifier and restores mQueryInfoMap from the saved
 * Bundle, and onSaveInstanceState writes the map back under the same key. It keeps the view
 * returned by the superclass so that internalFindViewById can look up children, and onViewCreated
 * then notifies listeners. The query callbacks are posted to the UI thread, while searchRyoteiList
 * and deleteOldData run on a background executor, and each wrapper then calls the superclass
 * method. builder() creates instances of this subclass carrying the builder's arguments.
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

public final class RMyFavoriteRepoListApiFragment_
        extends RMyFavoriteRepoListApiFragment
        implements HasViews {

    private View contentView_;
    /**
     * This notifier is made the current one only while onCreate runs, so whatever registers during
     * that window is attached to this fragment and is told of the view in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was active before, so the swap is undone
        // once this fragment's setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The saved state is restored before super.onCreate, so the superclass already sees the
        // restored mQueryInfoMap when its own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView. Otherwise the unchecked
        // cast gives the caller whatever type it asked for.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes later lookups return null instead of searching a view that
        // has been torn down.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_, or the map is lost across
        // recreation.
        outState.putSerializable("mQueryInfoMap", mQueryInfoMap);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // If the key is absent, getSerializable yields null and the map becomes null.
        mQueryInfoMap = ((HashMap) savedInstanceState.getSerializable("mQueryInfoMap"));
    }

    @Override
    void onResetQuery(final RPlanRepoListFragmentInterface listener, final String version) {
        // With zero delay the superclass callback is queued on the main thread. It runs after this
        // method returns rather than inside it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RMyFavoriteRepoListApiFragment_.super.onResetQuery(listener, version);
            }
        }, 0L);
    }

    @Override
    void onStartQuery(final RPlanRepoListFragmentInterface listener, final String version) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RMyFavoriteRepoListApiFragment_.super.onStartQuery(listener, version);
            }
        }, 0L);
    }

    @Override
    void onResultQuery(final RPlanRepoListFragmentInterface listener, final String version, final int count, final int total) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RMyFavoriteRepoListApiFragment_.super.onResultQuery(listener, version, count, total);
            }
        }, 0L);
    }

    @Override
    void onFinishQuery(final RPlanRepoListFragmentInterface listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RMyFavoriteRepoListApiFragment_.super.onFinishQuery(listener);
            }
        }, 0L);
    }

    @Override
    void onFailedQuery(final RPlanRepoListFragmentInterface listener, final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RMyFavoriteRepoListApiFragment_.super.onFailedQuery(listener, e);
            }
        }, 0L);
    }

    @Override
    void onInvalidAuthFailed(final RPlanRepoListFragmentInterface listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RMyFavoriteRepoListApiFragment_.super.onInvalidAuthFailed(listener);
            }
        }, 0L);
    }

    @Override
    void searchRyoteiList(final RPlanRepoListFragmentInterface listener, final boolean reset) {
        // The search runs on the executor's worker thread rather than on the caller's thread, so
        // this method returns right away.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RMyFavoriteRepoListApiFragment_.super.searchRyoteiList(listener, reset);
                } catch (Throwable e) {
                    // Any failure is handed to the default uncaught-exception handler, so it is
                    // not swallowed silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteOldData(final String nowVersion) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RMyFavoriteRepoListApiFragment_.super.deleteOldData(nowVersion);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, RMyFavoriteRepoListApiFragment> {


        @Override
        public RMyFavoriteRepoListApiFragment build() {
            // Builds this subclass rather than the base class, so the threading and saved-state
            // handling apply. args holds whatever was set on the builder.
            RMyFavoriteRepoListApiFragment_ fragment_ = new RMyFavoriteRepoListApiFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
