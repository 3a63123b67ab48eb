/*
 * Subclass that inflates the info-source layout into itself and binds mSourceText and mUpdateText.
 * Each constructor registers the instance with its own OnViewChangedNotifier. onFinishInflate then
 * inflates the layout once and fires that notifier, which calls onViewChanged to look up the two
 * TextViews. Views created in code should come from build, because build runs onFinishInflate, and
 * the framework calls it only for views inflated from XML.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailInfoSourceView_
    extends SpotEventGourmetDetailInfoSourceView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a later call does not add the layout's children a
     * second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoSourceView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoSourceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailInfoSourceView build(Context context) {
        SpotEventGourmetDetailInfoSourceView_ instance = new SpotEventGourmetDetailInfoSourceView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_source, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the static current notifier. This instance's notifier is swapped in
        // only for the call and the previous one is then restored, so the listener lands on this
        // instance alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared type must match the found view, or a
        // ClassCastException follows at the caller.
        return (T) findViewById(id);
    }

    /**
     * A convenience builder for creating SpotEventGourmetDetailInfoSourceView objects.
     */
    public static SpotEventGourmetDetailInfoSourceView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoSourceView_ instance = new SpotEventGourmetDetailInfoSourceView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the matching field null.
        mSourceText = (TextView) hasViews.internalFindViewById(R.id.view_detail_info_source_text);
        mUpdateText = (TextView) hasViews.internalFindViewById(R.id.view_detail_info_source_update_text);
    }

}
