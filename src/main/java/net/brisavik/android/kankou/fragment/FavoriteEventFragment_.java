/*
 * Subclass of FavoriteEventFragment that binds its list view, supplies the default layout, and
 * moves update onto the UI thread and removeFavorite onto a background thread. onCreate registers
 * it with a view-change notifier. Once the view exists, onViewCreated triggers onViewChanged,
 * which looks up the list and runs initAfterViews before onActivityCreated uses it. Instances come
 * from builder().
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteEventFragment_ extends FavoriteEventFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ registers this fragment, then the previous
        // one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The parent class supplies no view, so the fragment's layout is inflated here.
            contentView_ = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references so the destroyed view hierarchy is not kept; onViewChanged sets
        // them again for the next view.
        mListView = null;
        this.contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
    public void onViewChanged(HasViews hasViews) {
        mListView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        initAfterViews();
    }

    @Override
    void update() {
        // Hands the parent's update to the UI-thread executor with no delay, so callers on any
        // thread end up running it on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FavoriteEventFragment_.super.update();
            }

        }


        , 0L);
    }

    @Override
    void removeFavorite() {
        // The parent's removal runs as a background task with an empty id and serial and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FavoriteEventFragment_.super.removeFavorite();
                } catch (Throwable e) {
                    // A failure in the background task goes to the default uncaught-exception
                    // handler instead of being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }


        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FavoriteEventFragment>
    {


        @Override
        public FavoriteEventFragment build() {
            FavoriteEventFragment_ fragment_ = new FavoriteEventFragment_();
            // args is the Bundle gathered by the builder base class.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
