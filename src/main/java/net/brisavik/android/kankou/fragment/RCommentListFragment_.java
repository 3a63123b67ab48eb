/*
 * Subclass of RCommentListFragment that keeps the view returned by the parent's onCreateView, so
 * lookups by id resolve against it, and runs the parent's initAfterViews once that view exists.
 * During onCreate it installs its own notifier, so the registration in init_ lands on this
 * instance. onViewCreated then fires that notifier, which calls back onViewChanged and so
 * initAfterViews. builder() returns a FragmentBuilder_ whose build makes an instance carrying the
 * builder's arguments.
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

public final class RCommentListFragment_
    extends RCommentListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped only around init_ and super.onCreate, so registrations
        // made there go to this fragment's notifier; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup gives null.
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
        // Cleared after the parent tears down its view, so lookups return null instead of reaching
        // a destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so initAfterViews sees a fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RCommentListFragment_ .FragmentBuilder_ builder() {
        return new RCommentListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RCommentListFragment_.FragmentBuilder_, RCommentListFragment>
    {


        @Override
        public RCommentListFragment build() {
            RCommentListFragment_ fragment_ = new RCommentListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
