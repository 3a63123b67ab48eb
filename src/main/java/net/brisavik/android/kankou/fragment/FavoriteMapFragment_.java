/*
 * Wires FavoriteMapFragment for AndroidAnnotations: binds the @ViewById fields, saves and restores
 * the @InstanceState fields, and runs the @UiThread methods on the main thread. onCreate registers
 * this instance with its own notifier and restores state. onViewCreated then fires onViewChanged,
 * which looks up the views in the inflated layout and calls initAfterViews. Instances come from
 * builder(), which passes the builder's arguments to setArguments.
 */
package net.brisavik.android.kankou.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteMapFragment_
		extends net.brisavik.android.kankou.fragment.FavoriteMapFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier while init_ registers the listener, then restores the
		// previous one, so the registration lands on this fragment's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, so a lookup outside that
		// window gives null.
		return contentView_ == null ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// View fields are cleared with the destroyed view and filled again in onViewChanged when a
		// new view is created.
		mViewPager = null;
		mEmptyMessage = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged once the view exists; that is what runs initAfterViews.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FavoriteMapFragment_.FragmentBuilder_ builder() {
		return new FavoriteMapFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The fields are bound before initAfterViews runs.
		mViewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewpager);
		mEmptyMessage = (TextView) hasViews.internalFindViewById(R.id.empty_message);
		initAfterViews();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Keys match the reads in restoreSavedInstanceState_; mInitialStart is not saved.
		bundle.putInt("mTabIndex", mTabIndex);
		bundle.putBoolean("mInitialSearch", mInitialSearch);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		// Null on first creation, so the field defaults stay: tab 0 and mInitialSearch true.
		if (savedInstanceState == null) return;

		mTabIndex = savedInstanceState.getInt("mTabIndex");
		mInitialSearch = savedInstanceState.getBoolean("mInitialSearch");
	}

	@Override
	void showViewPager(final Cursor cursor) {
		// On the main thread the call runs directly, so the nested calls made from the overlay
		// builders finish in order before the caller returns.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			FavoriteMapFragment_.super.showViewPager(cursor);
			return;
		}
		// Off the main thread it is posted with no delay, so calls execute in call order.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				FavoriteMapFragment_.super.showViewPager(cursor);
			}
		}, 0L);
	}

	@Override
	void updateEventViewPagerCursor(final Cursor cursor) {
		// Same dispatch as showViewPager; a null cursor from onLoaderReset is passed through
		// unchanged.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			FavoriteMapFragment_.super.updateEventViewPagerCursor(cursor);
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				FavoriteMapFragment_.super.updateEventViewPagerCursor(cursor);
			}
		}, 0L);
	}

	@Override
	void updateSpotViewPagerCursor(final Cursor cursor) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			FavoriteMapFragment_.super.updateSpotViewPagerCursor(cursor);
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				FavoriteMapFragment_.super.updateSpotViewPagerCursor(cursor);
			}
		}, 0L);
	}

	@Override
	void populateOverlay() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			FavoriteMapFragment_.super.populateOverlay();
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				FavoriteMapFragment_.super.populateOverlay();
			}
		}, 0L);
	}

	@Override
	void createEventOverlay(final Cursor cursor) {
		// A load result handled off the main thread is posted here, so the whole overlay build
		// runs on the main thread and its inner calls take the direct path.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			FavoriteMapFragment_.super.createEventOverlay(cursor);
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				FavoriteMapFragment_.super.createEventOverlay(cursor);
			}
		}, 0L);
	}

	@Override
	void createSpotOverlay(final Cursor cursor) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			FavoriteMapFragment_.super.createSpotOverlay(cursor);
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				FavoriteMapFragment_.super.createSpotOverlay(cursor);
			}
		}, 0L);
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FavoriteMapFragment_.FragmentBuilder_, FavoriteMapFragment> {

		@Override
		public FavoriteMapFragment build() {
			// Builder arguments are set on this subclass instance, which carries the view binding
			// and state handling.
			FavoriteMapFragment_ fragment_ = new FavoriteMapFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
