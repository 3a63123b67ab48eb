/*
 * Subclass of RPlanRepoRegisterApiFragment that hooks the parent into the AndroidAnnotations
 * view-notification lifecycle and routes selected methods onto fixed threads. registerRyotei and
 * publishRyotei are queued on BackgroundExecutor. The three result callbacks are posted to the
 * main thread through UiThreadExecutor, so the parent's versions can touch views whatever thread
 * calls them. The view returned by the parent is cached from onCreateView until onDestroyView, and
 * internalFindViewById searches it. builder() creates instances of this subclass with any
 * arguments already attached.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.rest.RyoteiSearch;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPlanRepoRegisterApiFragment_ extends RPlanRepoRegisterApiFragment implements HasViews {
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RPlanRepoRegisterApiFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while the parent's onCreate runs, so
        // listeners registered during creation attach to it. The previous notifier is put back
        // afterwards, which leaves other components' registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView. The cast is unchecked, so asking
     * for the wrong view type fails with ClassCastException at the caller, not here.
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
        // Cleared after super so the fragment holds no reference to a destroyed view hierarchy.
        // Lookups then return null until the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent has handled the view, so any listener on this notifier can
        // already resolve children through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    void onRyoteiRegisterResult(final RyoteiRegister register) {
        // Posted with zero delay, so the parent's handler runs on the main thread even when this
        // is called from the background work.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoRegisterApiFragment_.super.onRyoteiRegisterResult(register);
            }
        }, 0);
    }

    @Override
    void onInvalidAuth() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoRegisterApiFragment_.super.onInvalidAuth();
            }
        }, 0);
    }

    @Override
    void onRyoteiRegisterError(final RyoteiRegister errorResult) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RPlanRepoRegisterApiFragment_.super.onRyoteiRegisterError(errorResult);
            }
        }, 0);
    }

    @Override
    public void registerRyotei(final RyoteiSearch.Ryotei ryotei, final int mode) {
        // The parent's registerRyotei runs on a background thread. This method returns before that
        // work starts, so nothing here reports completion to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    RPlanRepoRegisterApiFragment_.super.registerRyotei(ryotei, mode);
                } catch (Throwable e) {
                    // A throwable from the background work goes to the default uncaught-exception
                    // handler. It is reported as if uncaught on that thread instead of vanishing
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void publishRyotei(final RyoteiSearch.Ryotei ryotei, final int publicationKbn) {
        // Same background dispatch as registerRyotei. publicationKbn is passed to the parent
        // unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    RPlanRepoRegisterApiFragment_.super.publishRyotei(ryotei, publicationKbn);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RPlanRepoRegisterApiFragment> {

        @Override
        public RPlanRepoRegisterApiFragment build() {
            // Always builds this subclass rather than the plain parent, so the threading and view
            // wiring above apply. args is the Bundle filled by the FragmentBuilder setters.
            RPlanRepoRegisterApiFragment_ fragment_ = new RPlanRepoRegisterApiFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
