/*
 * Supplies the view binding declared by the annotations on SpotEventGourmetDetailSupportInfoView.
 * It inflates the layout into itself once, looks up each child by id into the parent's fields, and
 * wires the more link's click to moreClicked. Each constructor registers this instance on its own
 * notifier through init_. onFinishInflate inflates on its first call and fires that notifier,
 * which in turn calls onViewChanged. build creates an instance and calls onFinishInflate directly,
 * for views created in code rather than from XML.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailSupportInfoView_ extends SpotEventGourmetDetailSupportInfoView
		implements HasViews, OnViewChangedListener {

	/**
	 * Guards against inflating twice, since onFinishInflate can run both from build and from the
	 * framework.
	 */
	private boolean alreadyInflated_;
	private final OnViewChangedNotifier onViewChangedNotifier_;

	public SpotEventGourmetDetailSupportInfoView_(final Context context) {
		super(context);
		alreadyInflated_ = false;
		onViewChangedNotifier_ = new OnViewChangedNotifier();
		// init_ must run after the notifier field is assigned, because it registers this instance
		// on that notifier.
		init_();
	}

	public SpotEventGourmetDetailSupportInfoView_(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		alreadyInflated_ = false;
		onViewChangedNotifier_ = new OnViewChangedNotifier();
		init_();
	}

	/**
	 * Returns a view that is already bound; the bare constructor leaves the fields null until
	 * onFinishInflate runs.
	 */
	public static SpotEventGourmetDetailSupportInfoView build(final Context context) {
		final SpotEventGourmetDetailSupportInfoView_ instance = new SpotEventGourmetDetailSupportInfoView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Passing this as the root attaches the layout's children directly to this
			// LinearLayout.
			inflate(getContext(), R.layout.view_detail_support_info, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		// The super call runs on every invocation, including repeated ones that skip inflation.
		super.onFinishInflate();
	}

	private void init_() {
		// Temporarily makes this view's notifier the current static one so the registration lands
		// on it, then restores whichever notifier was current before.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(final int id) {
		// The cast is unchecked; T is taken from the assigned field's type, so an id pointing at a
		// view of another type fails with ClassCastException at the assignment.
		return (T) findViewById(id);
	}

	public static SpotEventGourmetDetailSupportInfoView build(final Context context, final AttributeSet attrs) {
		final SpotEventGourmetDetailSupportInfoView_ instance = new SpotEventGourmetDetailSupportInfoView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(final HasViews hasViews) {
		// An id absent from the inflated layout leaves its field null.
		mAriaGenreText = hasViews.internalFindViewById(R.id.view_detail_support_info_alia_text);
		mTagLayout = hasViews.internalFindViewById(R.id.view_detail_support_info_tag_layout);
		mOudouIconText = hasViews.internalFindViewById(R.id.view_detail_support_info_tag_title_spot_text);
		mGotoutiIconText = hasViews.internalFindViewById(R.id.view_detail_support_info_tag_title_gourmet_text);
		mTagText1 = hasViews.internalFindViewById(R.id.view_detail_support_info_tag1);
		mTagText2 = hasViews.internalFindViewById(R.id.view_detail_support_info_tag2);
		mTagText3 = hasViews.internalFindViewById(R.id.view_detail_support_info_tag3);
		mTagText4 = hasViews.internalFindViewById(R.id.view_detail_support_info_tag4);
		mTagText5 = hasViews.internalFindViewById(R.id.view_detail_support_info_tag5);
		mSummaryText = hasViews.internalFindViewById(R.id.view_support_info_summary_text);
		mMoreLayout = hasViews.internalFindViewById(R.id.view_support_info_more_layout);
		mDividerView = hasViews.internalFindViewById(R.id.view_support_info_divider_view);
		// The click handler is wired only if the more layout was found.
		if (mMoreLayout != null) {
			mMoreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					SpotEventGourmetDetailSupportInfoView_.this.moreClicked(view);
				}

			});
		}
	}

}
