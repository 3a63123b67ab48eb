/*
 * Wires RPlanListFragment into the AndroidAnnotations runtime. Before the base onCreate runs, it
 * fills mInflater, restores mRemoveRyoteiId and registers itself for view notifications, and once
 * onViewCreated fires it calls initAfterViews. The inflated root is kept in contentView_, so view
 * lookups work only between onCreateView and onDestroyView. Plan removal runs on a background
 * thread, while the success, failure and login callbacks are posted back to the main thread.
 * builder() creates instances of this subclass so that all of this wiring applies.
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

public final class RPlanListFragment_
    extends RPlanListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands on
        // onViewChangedNotifier_; the previous notifier is put back afterwards, so the swap lasts
        // only for this onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees mInflater and any restored
        // mRemoveRyoteiId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so callers get null rather than a
        // lookup on a stale view.
        if (contentView_ == null) {
            return null;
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
        // Drops the root so the destroyed hierarchy is not kept alive; lookups return null until
        // the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds during onCreate while the fragment is
        // attached.
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the listener registered in init_ (this fragment), whose onViewChanged then runs
        // initAfterViews once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RPlanListFragment_.FragmentBuilder_ builder() {
        return new RPlanListFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putString("mRemoveRyoteiId", mRemoveRyoteiId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first creation has no bundle, so mRemoveRyoteiId keeps its initial value.
        if (savedInstanceState == null) {
            return;
        }
        mRemoveRyoteiId = savedInstanceState.getString("mRemoveRyoteiId");
    }

    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    @Override
    void onSuccessRemovePlan() {
        // Posts the base handler to the main thread with no delay and returns without waiting, so
        // work on the background removePlan thread can call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanListFragment_.super.onSuccessRemovePlan();
            }
        }, 0L);
    }

    @Override
    void onFailedRemovePlan(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanListFragment_.super.onFailedRemovePlan(e);
            }
        }, 0L);
    }

    @Override
    void goLogin(final int requestCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanListFragment_.super.goLogin(requestCode);
            }
        }, 0L);
    }

    @Override
    void removePlan(final String ryoteiId, final boolean isStartApi) {
        // Runs the base removePlan off the main thread; this call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RPlanListFragment_.super.removePlan(ryoteiId, isStartApi);
                } catch (Throwable e) {
                    // An error inside the task is handed to the default uncaught exception handler
                    // with the worker thread, so it is handled like any other uncaught error on
                    // that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RPlanListFragment>
    {


        @Override
        public RPlanListFragment build() {
            // Creates this subclass so the wiring above applies, then attaches the arguments
            // collected by the builder.
            RPlanListFragment_ fragment_ = new RPlanListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
