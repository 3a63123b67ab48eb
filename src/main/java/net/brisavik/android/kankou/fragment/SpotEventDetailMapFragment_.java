/*
 * Subclass that gives SpotEventDetailMapFragment its lifecycle wiring: it saves and restores the
 * mInitialSearch flag and calls initAfterViews once the view exists. The base class inflates its
 * own layout, so onCreateView only records the returned root for view lookups. builder() returns
 * this subclass with the supplied arguments.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventDetailMapFragment_
    extends SpotEventDetailMapFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both state restoration and listener registration happen inside init_, while this
        // fragment's notifier is temporarily installed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        // Dropping the root makes internalFindViewById return null until a new view is created.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Restoration runs before super.onCreate, so the field already holds the saved value when
        // the base class starts.
        restoreSavedInstanceState_(savedInstanceState);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the field's own name, the same key that restoreSavedInstanceState_ reads
        // back.
        outState.putBoolean("mInitialSearch", mInitialSearch);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh fragment has no bundle, so the field keeps its initial value of true.
        if (savedInstanceState == null) {
            return ;
        }
        mInitialSearch = savedInstanceState.getBoolean("mInitialSearch");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There are no view fields to bind, so this only starts the map setup.
        initAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SpotEventDetailMapFragment>
    {


        @Override
        public SpotEventDetailMapFragment build() {
            SpotEventDetailMapFragment_ fragment_ = new SpotEventDetailMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
