/*
 * Extends PublishRepoDialogFragment by binding its annotated view fields and supplying a builder.
 * During onCreate the fragment registers itself with its own notifier. After the view is inflated,
 * onViewCreated fires that notifier, which calls onViewChanged to look up the two views and run
 * initAfterViews. onDestroyView clears the stored view and fields so nothing keeps the old view
 * hierarchy.
 */
package net.brisavik.android.kankou.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PublishRepoDialogFragment_
    extends PublishRepoDialogFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier only while init_ and the base onCreate run, so the
        // registration lands on it. It then restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView has stored the content view and again after onDestroyView
     * has cleared it.
     */
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the view from the base class if it returns one. Otherwise it inflates the dialog
        // layout without attaching it to container, because the fragment manager adds the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_publish_repo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after the base call lets a later onCreateView bind fresh views instead of
        // stale ones.
        contentView_ = null;
        mButtonPublishRepo = null;
        mTextNotice = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so internalFindViewById can already see contentView_ when the
        // notifier calls back.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PublishRepoDialogFragment_.FragmentBuilder_ builder() {
        return new PublishRepoDialogFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids hold a RelativeLayout and a TextView in the layout; any other
        // view type throws ClassCastException.
        mButtonPublishRepo = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_publish_repo));
        mTextNotice = ((TextView) hasViews.internalFindViewById(R.id.text_notice));
        initAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PublishRepoDialogFragment_.FragmentBuilder_, PublishRepoDialogFragment>
    {

        @Override
        public PublishRepoDialogFragment build() {
            // Creates the subclass so that view binding happens, then attaches the arguments
            // collected by the builder.
            PublishRepoDialogFragment_ fragment_ = new PublishRepoDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
