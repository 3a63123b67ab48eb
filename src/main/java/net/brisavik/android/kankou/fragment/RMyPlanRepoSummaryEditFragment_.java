/*
 * Subclass of RMyPlanRepoSummaryEditFragment that binds the edit form's views, keeps its draft
 * state across recreation and routes threaded work. onCreate installs a private notifier, and
 * init_ registers this fragment, fetches the inflater and restores the saved draft fields.
 * onCreateView falls back to inflating the summary-edit layout, and onViewCreated fires the
 * notifier. That makes onViewChanged look up every form view by id and then call initAfterViews,
 * so restored fields are set before the parent's setup reads them. Auth and register-error
 * callbacks run on the UI thread, and updateOrInsertRyotei runs on a background thread.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.ui.FlowLayout;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RMyPlanRepoSummaryEditFragment_
    extends RMyPlanRepoSummaryEditFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bracketed swap makes the registration inside init_ attach this fragment to its own
        // notifier; restoring the previous one afterwards leaves other notifiers untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (this.contentView_ == null)?null:((T) this.contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's onCreateView result wins when it is not null; only a null result triggers
        // inflating the layout here, with attachToRoot false because the framework attaches the
        // returned view itself.
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(net.brisavik.android.kankou.R.layout.fragment_r_my_plan_repo_summary_edit, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each bound field is cleared after the view is destroyed, so nothing keeps the old view
        // tree alive; any code that touches these fields after onDestroyView sees null until
        // onViewChanged binds them again.
        contentView_ = null;
        mPlanName = null;
        mPlanNameInputCount = null;
        keyboardDetector = null;
        mLayoutCalendarArea = null;
        mStartDateText = null;
        mEndDateText = null;
        mDescriptionText = null;
        mDescriptionTextInputCount = null;
        mBtnImageSelect = null;
        mBtnImageDelete = null;
        mThemeFlowLayout = null;
        mPreviewImage = null;
        mCompaionKbn = null;
        mPersons = null;
        mFinishButtonLayout = null;
        mBtnFinish = null;
        mMarginLayout = null;
        mLayoutForRepo = null;
        mLayoutForDescription = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration runs while the notifier swapped in by onCreate is current, which ties this
        // fragment to onViewCreated's notifyViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The restore runs before super.onCreate, so the parent's onCreate already sees the saved
        // draft values.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RMyPlanRepoSummaryEditFragment_.FragmentBuilder_ builder() {
        return new RMyPlanRepoSummaryEditFragment_.FragmentBuilder_();
    }

    /**
     * Each lookup goes through internalFindViewById, which searches contentView_; an id absent
     * from the layout leaves that field null instead of failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mPlanName = ((EditText) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.plan_name));
        mPlanNameInputCount = ((TextView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.plan_name_input_count));
        keyboardDetector = ((KeyboardDetectorView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.keyboardDetector));
        mLayoutCalendarArea = ((ViewGroup) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.layout_calendar_area));
        mStartDateText = ((TextView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.startDateText));
        mEndDateText = ((TextView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.endDateText));
        mDescriptionText = ((EditText) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.description_text));
        mDescriptionTextInputCount = ((TextView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.description_text_input_count));
        mBtnImageSelect = ((TextView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.btn_image_select));
        mBtnImageDelete = ((TextView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.btn_image_delete));
        mThemeFlowLayout = ((FlowLayout) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.theme_flowlayout));
        mPreviewImage = ((ImageView) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.preview_image));
        mCompaionKbn = ((Spinner) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.compaion_kbn));
        mPersons = ((Spinner) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.persons));
        mFinishButtonLayout = ((LinearLayout) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.finishButtonLayout));
        mBtnFinish = ((Button) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.btn_finish));
        // This view is assigned without a cast, so its field type is taken as a plain View through
        // the generic return.
        mMarginLayout = hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.marginLayout);
        mLayoutForRepo = ((ViewGroup) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.layout_for_repo));
        mLayoutForDescription = ((ViewGroup) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.layout_for_description));
        // initAfterViews runs only after all fields are bound, so the parent's setup can use every
        // one of them.
        initAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each draft value is stored under a key equal to its field name, and
        // restoreSavedInstanceState_ reads the same keys back.
        outState.putString("mTempPlanNameString", mTempPlanNameString);
        outState.putString("mPeriodStartDate", mPeriodStartDate);
        outState.putString("mPeriodEndDate", mPeriodEndDate);
        outState.putString("mTempDescriptionTextString", mTempDescriptionTextString);
        outState.putString("mSelectedCompaionKbn", mSelectedCompaionKbn);
        outState.putString("mSelectedPersonsRelation", mSelectedPersonsRelation);
        outState.putString("mSelectedTheme", mSelectedTheme);
        outState.putString("mImageId", mImageId);
        // The selected image Uri goes in as a Parcelable and is cast back to Uri on restore.
        outState.putParcelable("mUpdateImage", mUpdateImage);
        outState.putBoolean("mIsDeleteImg", mIsDeleteImg);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Missing string keys come back as null, so a field absent from the bundle is reset to
        // null rather than kept.
        this.mTempPlanNameString = savedInstanceState.getString("mTempPlanNameString");
        this.mPeriodStartDate = savedInstanceState.getString("mPeriodStartDate");
        this.mPeriodEndDate = savedInstanceState.getString("mPeriodEndDate");
        this.mTempDescriptionTextString = savedInstanceState.getString("mTempDescriptionTextString");
        this.mSelectedCompaionKbn = savedInstanceState.getString("mSelectedCompaionKbn");
        this.mSelectedPersonsRelation = savedInstanceState.getString("mSelectedPersonsRelation");
        this.mSelectedTheme = savedInstanceState.getString("mSelectedTheme");
        this.mImageId = savedInstanceState.getString("mImageId");
        this.mUpdateImage = (Uri) savedInstanceState.getParcelable("mUpdateImage");
        // getBoolean returns false when the key is absent, so the delete-image flag defaults to
        // not deleting.
        this.mIsDeleteImg = savedInstanceState.getBoolean("mIsDeleteImg");
    }

    @Override
    public void onInvalidAuth(final int requestCode) {
        // Auth failures can be reported from the background save, so the parent's handler is
        // queued on the UI thread, where it can touch views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyPlanRepoSummaryEditFragment_.super.onInvalidAuth(requestCode);
            }
        }
        , 0);
    }

    @Override
    public void onRyoteiRegisterError(final int requestCode, final RyoteiRegister errorResult) {
        // requestCode and errorResult are final so the queued runnable can pass them through
        // unchanged to the parent.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyPlanRepoSummaryEditFragment_.super.onRyoteiRegisterError(requestCode, errorResult);
            }
        }
        , 0);
    }

    @Override
    public void updateOrInsertRyotei() {
        // The parent's save runs off the UI thread; any Throwable it raises goes to the default
        // uncaught handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RMyPlanRepoSummaryEditFragment_.super.updateOrInsertRyotei();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RMyPlanRepoSummaryEditFragment_.FragmentBuilder_, RMyPlanRepoSummaryEditFragment>
    {


        @Override
        public RMyPlanRepoSummaryEditFragment build() {
            // Instances come from this subclass with the builder's args attached, so the lifecycle
            // wiring above always applies.
            RMyPlanRepoSummaryEditFragment_ fragment_ = new RMyPlanRepoSummaryEditFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
