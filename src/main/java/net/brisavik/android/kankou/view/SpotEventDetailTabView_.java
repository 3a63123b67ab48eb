/*
 * Subclass of SpotEventDetailTabView that inflates view_fragment_tab_up into itself, binds the two
 * indicators and two labels, and sends clicks on the two tab layouts to onClickLeftLayout and
 * onClickRightLayout. The constructors register this instance as a listener on its own
 * OnViewChangedNotifier. onFinishInflate inflates once and notifies, which triggers onViewChanged
 * to do the binding. Until then the parent's view fields are null, so setSelectIndex needs
 * inflation to have happened.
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

public final class SpotEventDetailTabView_
    extends SpotEventDetailTabView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so a second call, from build plus the framework, does not
     * add the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventDetailTabView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventDetailTabView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * build is the way to create this view in code, because it runs onFinishInflate, which the
     * framework calls only after XML inflation.
     */
    public static SpotEventDetailTabView build(Context context) {
        SpotEventDetailTabView_ instance = new SpotEventDetailTabView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_fragment_tab_up, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Briefly makes this instance's notifier current so registerOnViewChangedListener attaches
        // to it, then puts the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type; a mismatch surfaces as ClassCastException
        // at the assignment in onViewChanged.
        return ((T) findViewById(id));
    }

    public static SpotEventDetailTabView build(Context context, AttributeSet attrs) {
        SpotEventDetailTabView_ instance = new SpotEventDetailTabView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicatorLeftView = hasViews.internalFindViewById(R.id.view_fragment_tab_layout_indicator_left);
        indicatorRightView = hasViews.internalFindViewById(R.id.view_fragment_tab_layout_indicator_right);
        mLeftText = ((TextView) hasViews.internalFindViewById(R.id.view_fragment_tab_layout_left_text));
        mRightText = ((TextView) hasViews.internalFindViewById(R.id.view_fragment_tab_layout_right_text));
        // The clickable tab containers are looked up locally and only given listeners; they are
        // not kept as fields.
        View view_fragment_tab_layout_left = hasViews.internalFindViewById(R.id.view_fragment_tab_layout_left);
        View view_fragment_tab_layout_right = hasViews.internalFindViewById(R.id.view_fragment_tab_layout_right);
        // A container missing from the layout gets no listener, so that tab would ignore taps.
        if (view_fragment_tab_layout_left!= null) {
            view_fragment_tab_layout_left.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickLeftLayout(view);
                }

            });
        }
        if (view_fragment_tab_layout_right!= null) {
            view_fragment_tab_layout_right.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickRightLayout(view);
                }

            });
        }
    }

}
