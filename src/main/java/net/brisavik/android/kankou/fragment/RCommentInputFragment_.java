/*
 * Subclass of RCommentInputFragment that inflates the fragment_r_comment_input layout when the
 * parent creates no view. It runs the parent's initAfterViews each time a view is created. During
 * onCreate it registers itself with its own notifier. onViewCreated fires that notifier, which
 * calls back into onViewChanged, so initAfterViews only runs once getView returns the new
 * hierarchy. Instances come from the nested builder.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RCommentInputFragment_
    extends RCommentInputFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lasts only through init_ and the parent's onCreate, so the listener
        // registered in init_ attaches to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, because lookups go through the stored root.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflation happens only when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_r_comment_input, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root so later lookups return null instead of reaching a destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which in onCreate is this fragment's own
        // notifier.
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
        // Called from onViewCreated, so the parent's setup runs again every time the view is
        // recreated.
        initAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RCommentInputFragment>
    {


        @Override
        public RCommentInputFragment build() {
            // Creates the subclass so the listener wiring is in place, and applies the arguments
            // collected by the builder.
            RCommentInputFragment_ fragment_ = new RCommentInputFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
