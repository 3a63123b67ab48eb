/*
 * Subclass of RMyFavoriteRepoListFragment that drives its setup through the fragment lifecycle.
 * During onCreate, init_ fetches the layout inflater, restores mNowVersion and registers this
 * fragment on a private notifier. onViewCreated then fires that notifier, so onViewChanged runs
 * initAfterViews once the view exists. removeRepo is moved onto a background thread and
 * onSuccessRemoveRepo back onto the UI thread, and each then runs the parent's body.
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

public final class RMyFavoriteRepoListFragment_ extends RMyFavoriteRepoListFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets init_ so that the registerOnViewChangedListener call inside it
        // attaches this fragment to its own notifier; the previous notifier is put back
        // afterwards, so listeners registered elsewhere stay with theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups search only the held content view, so this returns null before onCreateView has
        // run and after onDestroyView.
        return (this.contentView_ == null)?null:((T) this.contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes later lookups return null instead of searching a detached
        // view tree.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RMyFavoriteRepoListFragment_.FragmentBuilder_ builder() {
        return new RMyFavoriteRepoListFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mNowVersion", mNowVersion);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // A null bundle on a fresh start leaves mNowVersion at its field value; otherwise it reads
        // back what onSaveInstanceState stored under the same key.
        this.mNowVersion = savedInstanceState.getString("mNowVersion");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    @Override
    void onSuccessRemoveRepo() {
        // The parent's body is queued on the UI thread executor with no delay, so it can be called
        // from the background task that removeRepo starts.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyFavoriteRepoListFragment_.super.onSuccessRemoveRepo();
            }
        }
        , 0);
    }

    @Override
    void removeRepo(final String ryoteiId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // ryoteiId is final so the task can capture it; any Throwable is handed to the
                    // default uncaught handler, so the executor does not drop it silently.
                    RMyFavoriteRepoListFragment_.super.removeRepo(ryoteiId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RMyFavoriteRepoListFragment_.FragmentBuilder_, RMyFavoriteRepoListFragment>
    {


        @Override
        public RMyFavoriteRepoListFragment build() {
            // build wraps the accumulated args bundle around an instance of this subclass, so the
            // hooks above apply to whatever the builder returns.
            RMyFavoriteRepoListFragment_ fragment_ = new RMyFavoriteRepoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
