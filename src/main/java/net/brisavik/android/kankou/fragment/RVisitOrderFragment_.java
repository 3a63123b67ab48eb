/*
 * Wraps the visit-order fragment so that its data work and its callbacks run on the right threads.
 * Result and status callbacks such as onStartQuery, onResultQuery or onSuccessCassetteRegister are
 * handed to the main thread through UiThreadExecutor. Loading, inserting, registering, reordering
 * and deleting cassettes run the base-class code on BackgroundExecutor. Each override calls the
 * base implementation through RVisitOrderFragment_.super, so the posted task does not re-enter the
 * wrapper. mRyoteiId and mVersion are saved with the instance state and restored in onCreate
 * before the base class runs.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiCassetteRegister;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RVisitOrderFragment_
    extends RVisitOrderFragment
    implements HasViews
{

    /**
     * Root view from the base class's onCreateView; null before creation and after onDestroyView,
     * when internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ and super.onCreate run; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike a fallback-inflating variant, only the base class's view is used, so a null from
        // the base class leaves contentView_ null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the base class already sees the restored mRyoteiId and
        // mVersion.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies whatever listeners were registered on this fragment's notifier, once the view
        // has been created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys here must match those read in restoreSavedInstanceState_; only these two fields
        // survive a state save.
        outState.putString("mRyoteiId", mRyoteiId);
        outState.putString("mVersion", mVersion);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no saved Bundle, so both fields keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        // A key absent from the Bundle gives null here, overwriting the field.
        mRyoteiId = savedInstanceState.getString("mRyoteiId");
        mVersion = savedInstanceState.getString("mVersion");
    }

    @Override
    void onResetQuery(final RVisitOrderFragment.RCassetteListApiFragmentListener listener, final String version) {
        // The base-class call is handed to the main thread with no delay; onResetQuery returns to
        // its caller without waiting, and the parameters are final so the Runnable can capture
        // them.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                // Calling the superclass body directly is what stops the task from re-posting
                // itself through this override.
                RVisitOrderFragment_.super.onResetQuery(listener, version);
            }

        }
        , 0);
    }

    @Override
    void onStartQuery(final RVisitOrderFragment.RCassetteListApiFragmentListener listener) {
        // Same main-thread hand-off as onResetQuery; the listener is called later, on the main
        // thread, not inside this call.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onStartQuery(listener);
            }

        }
        , 0);
    }

    @Override
    void onInvalidAuth(final RVisitOrderFragment.RCassetteListApiFragmentListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onInvalidAuth(listener);
            }

        }
        , 0);
    }

    @Override
    void onResultQuery(final RVisitOrderFragment.RCassetteListApiFragmentListener listener, final String ryoteiId, final int cassetteCount, final int contentCount, final int itemCount, final int exActivityCount, final int exPlanCount) {
        // The five counts and ryoteiId are captured as they are and passed unchanged to the base
        // method on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onResultQuery(listener, ryoteiId, cassetteCount, contentCount, itemCount, exActivityCount, exPlanCount);
            }

        }
        , 0);
    }

    @Override
    void onFailedQuery(final RVisitOrderFragment.RCassetteListApiFragmentListener listener, final Exception e) {
        // The exception object is carried across to the main thread, so the base method sees the
        // original failure.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onFailedQuery(listener, e);
            }

        }
        , 0);
    }

    @Override
    void onFinishQuery(final RVisitOrderFragment.RCassetteListApiFragmentListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onFinishQuery(listener);
            }

        }
        , 0);
    }

    @Override
    void onStartCassetteRegister(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onStartCassetteRegister(listener);
            }

        }
        , 0);
    }

    @Override
    void onUpdateDBCassetteRegister(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int editId, final int spotId) {
        // editId and spotId are primitives captured by value, so later changes by the caller
        // cannot affect the posted call.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onUpdateDBCassetteRegister(listener, editId, spotId);
            }

        }
        , 0);
    }

    @Override
    void onFinishCassetteRegister(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onFinishCassetteRegister(listener);
            }

        }
        , 0);
    }

    @Override
    void onSuccessCassetteRegister(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int actionCode, final String editId, final RyoteiCassetteRegister result) {
        // The RyoteiCassetteRegister result is passed by reference, not copied, to the main-thread
        // call.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onSuccessCassetteRegister(listener, actionCode, editId, result);
            }

        }
        , 0);
    }

    @Override
    void onInvalidAuth(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int actionCode) {
        // This overload, which takes the register listener and an action code, is separate from
        // the query-side onInvalidAuth; both are routed to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onInvalidAuth(listener, actionCode);
            }

        }
        , 0);
    }

    @Override
    void onFailedCassetteRegister(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int actionCode, final RyoteiCassetteRegister error) {
        // The error object from the register request is delivered on the main thread together with
        // its actionCode.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RVisitOrderFragment_.super.onFailedCassetteRegister(listener, actionCode, error);
            }

        }
        , 0);
    }

    @Override
    public void requestCassetteList(final RVisitOrderFragment.RCassetteListApiFragmentListener listener, final ArrayList<RyoteiCassetteList.Cassette> cassetteList, final String ryoteiId, final String startDate, final String endDate, final int mode, final boolean isOverwriteCassettes, final boolean isFetchTable) {
        // The base-class load runs on a background thread and this method returns at once;
        // cassetteList is handed over by reference, so the caller should not change it while the
        // task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.requestCassetteList(listener, cassetteList, ryoteiId, startDate, endDate, mode, isOverwriteCassettes, isFetchTable);
                } catch (Throwable e) {
                    // Any Throwable from the base code goes to the process's default
                    // uncaught-exception handler instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void onFetchAllCassettes(final RVisitOrderFragment.RCassetteListApiFragmentListener listener, final ArrayList<RyoteiCassetteList.Cassette> cassetteList, final String ryoteiId, final String startDate, final String endDate, final boolean isFetchTable) {
        // The fetch runs off the main thread in the same way, with the same failure forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.onFetchAllCassettes(listener, cassetteList, ryoteiId, startDate, endDate, isFetchTable);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void onSuccessLoadCassette() {
        // Even this parameterless step runs in the background, so its base-class work never blocks
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.onSuccessLoadCassette();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void insertSpotEventList(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int editId, final String ryoteiId, final String ryoteiVersion, final List<SpotEventId> updateInput) {
        // updateInput is used by reference on the worker thread; changing it afterwards races with
        // the insert.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.insertSpotEventList(listener, editId, ryoteiId, ryoteiVersion, updateInput);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void insertImageList(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int editId, final String ryoteiId, final String ryoteiVersion, final List<String> imageList) {
        // The image list insert runs on a background thread like insertSpotEventList, and
        // imageList is likewise not copied.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.insertImageList(listener, editId, ryoteiId, ryoteiVersion, imageList);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void registerCassette(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int actionCode, final String ryoteiId, final RyoteiCassetteList.Cassette modifiedCassette) {
        // Registration of modifiedCassette runs in the background; its outcome reaches callers
        // only through the listener.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.registerCassette(listener, actionCode, ryoteiId, modifiedCassette);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateCassetteOrder(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int editId, final String ryoteiId, final int cassetteId, final int sequence, final String next) {
        // The order change for one cassette (sequence and next) runs in the background and returns
        // nothing directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.updateCassetteOrder(listener, editId, ryoteiId, cassetteId, sequence, next);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deleteCassette(final RVisitOrderFragment.RCassetteRegisterApiFragmentListener listener, final int actionCode, final String ryoteiId, final String cassetteId) {
        // Deletion runs off the main thread, and any failure from it goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    RVisitOrderFragment_.super.deleteCassette(listener, actionCode, ryoteiId, cassetteId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RVisitOrderFragment>
    {


        @Override
        public RVisitOrderFragment build() {
            // This builder adds no keys of its own, so the fragment gets whatever args the base
            // FragmentBuilder holds.
            RVisitOrderFragment_ fragment_ = new RVisitOrderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
