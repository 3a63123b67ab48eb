/*
 * Subclass that MyPageFragment is created as, so that its annotations take effect. During onCreate
 * it registers for view binding, takes a LayoutInflater and turns on the options menu. After the
 * view exists it binds the list, progress, error and retry views, then calls initAfterViews.
 * Methods named update or show run the parent's version on the main thread. Methods named get run
 * it on a background executor, where any throwable is forwarded to the default uncaught exception
 * handler.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.RUserInfo;
import net.brisavik.android.kankou.rest.RyoteiSearch;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyPageFragment_
        extends MyPageFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    /**
     * Per-instance notifier; onCreate makes it current so that init_ registers this fragment with
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this notifier in only for init_ and the parent's onCreate, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups give null when there is no view, that is before onCreateView or after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it makes one; otherwise inflates fragment_mypage without
        // attaching it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mypage, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every bound view field so none outlives the destroyed view.
        super.onDestroyView();
        contentView_ = null;
        mListView = null;
        mProgressErrorView = null;
        mProgressView = null;
        mErrorView = null;
        mErrorText = null;
        mRetryButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Relies on getActivity, which is set by the time onCreate runs.
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Without this the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyPageFragment_.FragmentBuilder_ builder() {
        return new MyPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        // The progress, error and retry views are bound alongside the list.
        mProgressErrorView = hasViews.internalFindViewById(R.id.progress_error);
        mProgressView = hasViews.internalFindViewById(R.id.progress);
        mErrorView = hasViews.internalFindViewById(R.id.error);
        mErrorText = ((TextView) hasViews.internalFindViewById(R.id.error_text));
        mRetryButton = ((Button) hasViews.internalFindViewById(R.id.button_retry));
        // Runs only after every field above is set, so it can use them all.
        initAfterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds this fragment's items before the parent's handling runs.
        menuInflater.inflate(R.menu.fragment_mypage, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    void updateLoginButtonText(final boolean isLogin) {
        // The argument is final so the posted task can still read it after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.updateLoginButtonText(isLogin);
            }
        }
, 0L);
    }

    @Override
    void updateNickname() {
        // Like the other update and show methods, it only posts the parent's version to the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.updateNickname();
            }
        }
, 0L);
    }

    @Override
    void updateRUserInfo(final RUserInfo userInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The data object is passed on unchanged to the parent's version.
                MyPageFragment_.super.updateRUserInfo(userInfo);
            }
        }
, 0L);
    }

    @Override
    void updatePlanList(final RyoteiSearch planSearch) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.updatePlanList(planSearch);
            }
        }
, 0L);
    }

    @Override
    void updateRepoList(final RyoteiSearch repoSearch) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.updateRepoList(repoSearch);
            }
        }
, 0L);
    }

    @Override
    void showLogoutView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.showLogoutView();
            }
        }
, 0L);
    }

    @Override
    void showLoginView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.showLoginView();
            }
        }
, 0L);
    }

    @Override
    void showRetryView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.showRetryView();
            }
        }
, 0L);
    }

    @Override
    void getRUserInfo() {
        // Like the other get methods, it runs the parent's version on the background executor
        // instead of on the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyPageFragment_.super.getRUserInfo();
                } catch (Throwable e) {
                    // The throwable goes to the default uncaught exception handler rather than
                    // being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    @Override
    void getPlanList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyPageFragment_.super.getPlanList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    @Override
    void getRepoList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyPageFragment_.super.getRepoList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    @Override
    void getRepoFavoriteCount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyPageFragment_.super.getRepoFavoriteCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MyPageFragment_.FragmentBuilder_, MyPageFragment>
    {


        @Override
        public MyPageFragment build() {
            // Builds the subclass, not the parent, and passes on the builder's arguments.
            MyPageFragment_ fragment_ = new MyPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
