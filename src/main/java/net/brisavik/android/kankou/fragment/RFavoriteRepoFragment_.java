/*
 * Subclass of RFavoriteRepoFragment that gives the base's @UiThread and @Background methods their
 * threading. Each UI-side override posts the base method to the main thread through
 * UiThreadExecutor with no delay. Each background override queues the base method on
 * BackgroundExecutor. It also keeps the view from onCreateView for lookups by id and fires its own
 * notifier after onViewCreated; init_ registers nothing, so that notifier has no listeners.
 * builder() returns a FragmentBuilder_ that makes an instance carrying the builder's arguments.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RFavoriteRepoFragment_
    extends RFavoriteRepoFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is replaced only for init_ and super.onCreate, then the previous one
        // is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups give null before onCreateView or after onDestroyView.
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
        // Cleared so lookups no longer reach the destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RFavoriteRepoFragment_ .FragmentBuilder_ builder() {
        return new RFavoriteRepoFragment_ .FragmentBuilder_();
    }

    @Override
    void onSuccessRepoFavorited(final OnSetFavoriteRepoListener listener, final String repoId, final boolean isFavorite) {
        // The base method is called through RFavoriteRepoFragment_.super, not this override, which
        // would only post itself again without end.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RFavoriteRepoFragment_.super.onSuccessRepoFavorited(listener, repoId, isFavorite);
            }
        }
        , 0L);
    }

    @Override
    void onFailedRestClientRepoFavorited(final OnSetFavoriteRepoListener listener, final JalanRestClient.JalanRestClientException e) {
        // Carries the client exception to the listener on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RFavoriteRepoFragment_.super.onFailedRestClientRepoFavorited(listener, e);
            }
        }
        , 0L);
    }

    @Override
    void onFailedRepoFavorited(final OnSetFavoriteRepoListener listener, final JalanRestClient.RyoteiResults result) {
        // The Exception overload below is a separate override and is posted the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RFavoriteRepoFragment_.super.onFailedRepoFavorited(listener, result);
            }
        }
        , 0L);
    }

    @Override
    void onFailedRepoFavorited(final OnSetFavoriteRepoListener listener, final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RFavoriteRepoFragment_.super.onFailedRepoFavorited(listener, e);
            }
        }
        , 0L);
    }

    @Override
    void onInvalidAuthRepoFavorited(final OnSetFavoriteRepoListener listener) {
        // Posted like the others, so the listener's auth handling runs on the UI thread even
        // though setRepoFavorite runs in the background.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RFavoriteRepoFragment_.super.onInvalidAuthRepoFavorited(listener);
            }
        }
        , 0L);
    }

    @Override
    void onUpdateFavoriteRepoList() {
        // Called from background work (setRepoFavorite, createFavoriteRepoInfo) as well as from UI
        // callbacks, and posted every time, so the host is always notified on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RFavoriteRepoFragment_.super.onUpdateFavoriteRepoList();
            }
        }
        , 0L);
    }

    @Override
    public void setRepoFavorite(final String repoId, final boolean isFavorite, final OnSetFavoriteRepoListener listener) {
        // Queued with no delay, so the network call in the base method runs off the caller's
        // thread and this override returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RFavoriteRepoFragment_.super.setRepoFavorite(repoId, isFavorite, listener);
                } catch (Throwable e) {
                    // Any Throwable from the base method goes to the default uncaught exception
                    // handler rather than ending silently on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void createFavoriteRepoInfo() {
        // onLoadFinished calls this on the UI thread, and queueing it keeps the cursor read off
        // that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RFavoriteRepoFragment_.super.createFavoriteRepoInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RFavoriteRepoFragment_.FragmentBuilder_, RFavoriteRepoFragment>
    {


        @Override
        public RFavoriteRepoFragment build() {
            RFavoriteRepoFragment_ fragment_ = new RFavoriteRepoFragment_();
            // args holds whatever arguments the builder collected before build.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
