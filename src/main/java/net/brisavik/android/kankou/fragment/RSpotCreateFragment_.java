/*
 * Subclass of RSpotCreateFragment that supplies a fallback layout, binds child views and sends two
 * methods to fixed threads using AndroidAnnotations. onCreate registers it as a view-change
 * listener and restores mInitialSearch. After onViewCreated, onViewChanged looks up eleven views
 * from the cached content view and then calls initAfterViews, so the parent's setup runs with the
 * fields bound. onDestroyView clears the content view and each of those fields.
 * updateOrInsertCassetteContents runs in the background, and onInsertOrUpdateFinished is posted to
 * the main thread.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RSpotCreateFragment_ extends RSpotCreateFragment implements HasViews, OnViewChangedListener {
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RSpotCreateFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration in init_ attaches to this fragment's notifier only because it is
        // installed here first. The old notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return (null);
        }
        // Unchecked cast: a mismatch between the requested and actual view type fails at the
        // caller.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent returns no view. attachToRoot is false because the
            // fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_r_spot_create, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound fields stay null from here until the next onViewChanged. Work that finishes in
        // that gap, such as a posted callback, cannot assume they are set.
        contentView_ = null;
        mSpotName = null;
        mSpotNameInputCount = null;
        mSpotDescription = null;
        mSpotDescriptionInputCount = null;
        mBtnImageSelect = null;
        mBtnImageDelete = null;
        mCreateButtonLayout = null;
        mBtnSpotCreate = null;
        mMarginLayout = null;
        mPreviewImage = null;
        keyboardDetector = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this object so that onViewCreated's notification reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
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
        // Each lookup returns null if the id is missing from the content view. The casts throw if
        // the layout declares a different widget type.
        mSpotName = ((EditText) hasViews.internalFindViewById(R.id.spot_name));
        mSpotNameInputCount = ((TextView) hasViews.internalFindViewById(R.id.spot_name_input_count));
        mSpotDescription = ((EditText) hasViews.internalFindViewById(R.id.spot_description));
        mSpotDescriptionInputCount = ((TextView) hasViews.internalFindViewById(R.id.spot_description_input_count));
        mBtnImageSelect = ((TextView) hasViews.internalFindViewById(R.id.btn_image_select));
        mBtnImageDelete = ((TextView) hasViews.internalFindViewById(R.id.btn_image_delete));
        mCreateButtonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.createButtonLayout));
        mBtnSpotCreate = ((Button) hasViews.internalFindViewById(R.id.btn_create_spot));
        // No explicit cast: the target type comes from the field's declared type through the
        // generic return.
        mMarginLayout = hasViews.internalFindViewById(R.id.marginLayout);
        mPreviewImage = ((ImageView) hasViews.internalFindViewById(R.id.preview_image));
        keyboardDetector = ((KeyboardDetectorView) hasViews.internalFindViewById(R.id.keyboardDetector));
        // Runs only after all eleven lookups, so the parent's initialization sees every field
        // assigned, possibly null.
        initAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mInitialSearch survives recreation. restoreSavedInstanceState_ reads it back under
        // the same key.
        outState.putBoolean("mInitialSearch", mInitialSearch);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no bundle, as on a first creation, mInitialSearch keeps its initial value.
        if (savedInstanceState == null) {
            return;
        }
        mInitialSearch = savedInstanceState.getBoolean("mInitialSearch");
    }

    @Override
    void onInsertOrUpdateFinished() {
        // Posted with zero delay to the main thread, so the parent can update views after the
        // background insert or update.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RSpotCreateFragment_.super.onInsertOrUpdateFinished();
            }
        }, 0);
    }

    @Override
    void updateOrInsertCassetteContents() {
        // The parent's work runs off the main thread, and this method returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    RSpotCreateFragment_.super.updateOrInsertCassetteContents();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler instead of
                    // being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RSpotCreateFragment> {

        @Override
        public RSpotCreateFragment build() {
            // Builds this subclass, not the plain parent, and attaches the builder's argument
            // Bundle before returning.
            RSpotCreateFragment_ fragment_ = new RSpotCreateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
