/*
 * Subclass of RRepoListFragment that adds AndroidAnnotations lifecycle wiring, saved state for two
 * ryotei id fields, and thread dispatch. During onCreate it gets a LayoutInflater from the host
 * activity, restores the saved ids and registers itself as a view-change listener. After
 * onViewCreated, that registration leads to the parent's initAfterViews. removeRepo runs on a
 * background thread. onSuccessRemoveRepo, onFailedRemoveRepo, goLogin and updateListView are
 * posted to the main thread, so results of the background removal can update the list safely from
 * the UI thread.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RRepoListFragment_ extends RRepoListFragment implements HasViews, OnViewChangedListener {
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RRepoListFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this fragment's notifier is current, because the listener
        // registration inside it attaches to whatever notifier is installed at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null whenever no view is held. The cast is unchecked, so a type mismatch shows up at
     * the caller.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return (null);
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference after super lets the destroyed view hierarchy be released.
        // Lookups return null until the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is non-null here because onCreate follows attachment to the host. The
        // inflater is ready before the parent's onCreate runs.
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        restoreSavedInstanceState_(savedInstanceState);
        // Registers this object so that the notifyViewChanged call in onViewCreated reaches
        // onViewChanged below.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, which in turn runs initAfterViews once the view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read in restoreSavedInstanceState_. A null id is stored and
        // later restored as null.
        outState.putString("mRemoveRyoteiId", mRemoveRyoteiId);
        outState.putString("mSelectRyoteiId", mSelectRyoteiId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no bundle, so both ids keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        mRemoveRyoteiId = savedInstanceState.getString("mRemoveRyoteiId");
        mSelectRyoteiId = savedInstanceState.getString("mSelectRyoteiId");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No child views are bound here. The parent's initAfterViews simply runs once the view has
        // been created.
        initAfterViews();
    }

    /**
     * This callback and the three below are posted with zero delay to the main thread, so the
     * parent's versions may change views even when called from removeRepo's background thread.
     */
    @Override
    void onSuccessRemoveRepo() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RRepoListFragment_.super.onSuccessRemoveRepo();
            }
        }, 0);
    }

    @Override
    void onFailedRemoveRepo(final Exception error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RRepoListFragment_.super.onFailedRemoveRepo(error);
            }
        }, 0);
    }

    @Override
    void goLogin(final int item) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RRepoListFragment_.super.goLogin(item);
            }
        }, 0);
    }

    @Override
    public void updateListView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RRepoListFragment_.super.updateListView();
            }
        }, 0);
    }

    @Override
    void removeRepo(final String ryoteiId, final boolean isStartApi) {
        // The parent's removeRepo runs off the main thread with both arguments unchanged, and the
        // call returns at once. Outcomes can reach the UI only through the main-thread callbacks
        // above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    RRepoListFragment_.super.removeRepo(ryoteiId, isStartApi);
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught-exception handler rather than
                    // lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RRepoListFragment> {

        @Override
        public RRepoListFragment build() {
            // Builds this subclass so that saved state, threading and view wiring apply. The
            // builder's argument Bundle is attached before return.
            RRepoListFragment_ fragment_ = new RRepoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
