/*
 * Subclass of RCassetteEditFragment that provides its layout when the parent creates no view, and
 * saves and restores the parent's edit state through the instance-state Bundle. It also moves
 * three parent operations onto other threads. onCreate installs this fragment's notifier and
 * restores state before the parent's onCreate runs, so parent code already sees the restored
 * fields. onViewCreated then fires that notifier. setResultActivity is posted to the UI thread,
 * while registerCassette and deleteCassette run on a background executor. Instances come from the
 * nested builder, which attaches the arguments Bundle.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RCassetteEditFragment_
    extends RCassetteEditFragment
    implements HasViews
{

    /**
     * Receives notifications when the view is created; it is made the current notifier only for
     * the duration of onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whatever notifier was current is put back afterwards, so registrations made during
        // creation attach only to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because lookups go through the
        // stored root view.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the fragment_r_cassette_edit layout is inflated only when the
        // parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_r_cassette_edit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference keeps view lookups from reaching a destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key matches its field name, and restoreSavedInstanceState_ reads back the same keys
        // with the same types, so the two lists must change together.
        outState.putBoolean("mSkipTextChangedFlg", this.mSkipTextChangedFlg);
        outState.putBoolean("mPrivacyToggleFlg", this.mPrivacyToggleFlg);
        outState.putBoolean("mIsGalleryResult", this.mIsGalleryResult);
        outState.putBoolean("mIsGalleryOpenDocumentResult", this.mIsGalleryOpenDocumentResult);
        outState.putString("mTempString", this.mTempString);
        outState.putInt("mTempLength", this.mTempLength);
        outState.putString("mStartTime", this.mStartTime);
        outState.putString("mEndTime", this.mEndTime);
        outState.putString("mVisitDate", this.mVisitDate);
        outState.putString("mContentsId", this.mContentsId);
        outState.putString("mContentsName", this.mContentsName);
        outState.putString("mImgurlL", this.mImgurlL);
        outState.putString("mKenNm", this.mKenNm);
        outState.putString("mLargeNm", this.mLargeNm);
        outState.putParcelable("mUpdateImage", this.mUpdateImage);
        outState.putInt("mFrags", this.mFrags);
        outState.putBoolean("mIsDeleteImg", this.mIsDeleteImg);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no Bundle, so the fields keep their declared defaults.
        if (savedInstanceState == null) {
            return ;
        }
        mSkipTextChangedFlg = savedInstanceState.getBoolean("mSkipTextChangedFlg");
        mPrivacyToggleFlg = savedInstanceState.getBoolean("mPrivacyToggleFlg");
        mIsGalleryResult = savedInstanceState.getBoolean("mIsGalleryResult");
        mIsGalleryOpenDocumentResult = savedInstanceState.getBoolean("mIsGalleryOpenDocumentResult");
        mTempString = savedInstanceState.getString("mTempString");
        mTempLength = savedInstanceState.getInt("mTempLength");
        mStartTime = savedInstanceState.getString("mStartTime");
        mEndTime = savedInstanceState.getString("mEndTime");
        mVisitDate = savedInstanceState.getString("mVisitDate");
        mContentsId = savedInstanceState.getString("mContentsId");
        mContentsName = savedInstanceState.getString("mContentsName");
        mImgurlL = savedInstanceState.getString("mImgurlL");
        mKenNm = savedInstanceState.getString("mKenNm");
        mLargeNm = savedInstanceState.getString("mLargeNm");
        mUpdateImage = savedInstanceState.getParcelable("mUpdateImage");
        mFrags = savedInstanceState.getInt("mFrags");
        mIsDeleteImg = savedInstanceState.getBoolean("mIsDeleteImg");
    }

    @Override
    void setResultActivity() {
        // Posts the parent's setResultActivity to the UI thread with zero delay, so callers on a
        // background thread can trigger it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCassetteEditFragment_ .super.setResultActivity();
            }
        }, 0);
    }

    @Override
    void registerCassette() {
        // The parent's registration work runs off the calling thread, and this method returns
        // before that work finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RCassetteEditFragment_ .super.registerCassette();
                } catch (Throwable e) {
                    // The exception is passed to the default uncaught-exception handler rather
                    // than dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteCassette() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RCassetteEditFragment_ .super.deleteCassette();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RCassetteEditFragment>
    {


        @Override
        public RCassetteEditFragment build() {
            // The builder always creates this subclass, so the lifecycle wiring above applies,
            // even though build is declared to return the parent type.
            RCassetteEditFragment_ fragment_ = new RCassetteEditFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
