/*
 * Subclass that FavoriteSpotFragment is created as, so that its annotations take effect. After the
 * view is created it binds mListView and calls initAfterViews. It sends update to the main thread
 * and removeFavorite to a background executor, and provides a builder that yields this subclass.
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

public final class FavoriteSpotFragment_
        extends FavoriteSpotFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener, then puts
        // back the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups give null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns null unless it supplies its own view, in which case the layout is
        // inflated here without being attached.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the view references so they do not outlive the view.
        mListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds mListView before onActivityCreated uses it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FavoriteSpotFragment_.FragmentBuilder_ builder() {
        return new FavoriteSpotFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        initAfterViews();
    }

    @Override
    void update() {
        // Hands the parent's update to the main thread, whatever thread called it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FavoriteSpotFragment_.super.update();
            }
        }
, 0L);
    }

    @Override
    void removeFavorite() {
        // Runs the delete on the background executor. Any throwable goes to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FavoriteSpotFragment_.super.removeFavorite();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FavoriteSpotFragment_.FragmentBuilder_, FavoriteSpotFragment>
    {


        @Override
        public FavoriteSpotFragment build() {
            // Builds the subclass, not the parent, and passes on the builder's arguments.
            FavoriteSpotFragment_ fragment_ = new FavoriteSpotFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
