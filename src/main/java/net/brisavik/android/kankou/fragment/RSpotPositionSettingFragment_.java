/*
 * Subclass of RSpotPositionSettingFragment that binds the setting button and keeps mInitialSearch
 * across recreation. In onCreate it registers itself with a private view-change notifier and
 * restores saved state before the parent's onCreate. After onViewCreated, the notifier triggers
 * the button lookup followed by initAfterViews. The builder takes no arguments and simply returns
 * this subclass.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RSpotPositionSettingFragment_
    extends RSpotPositionSettingFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view kept from onCreateView for id lookups. It is null outside the view's lifetime.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap is limited to this call, so the registration in init_ attaches to this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        contentView_ = null;
        // The button reference is cleared along with the view tree and bound again on the next
        // onViewChanged.
        mBtnSetting = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the registered listener, so mBtnSetting is bound before initAfterViews uses it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBtnSetting = ((Button) hasViews.internalFindViewById(R.id.btn_setting));
        // initAfterViews runs after the button is bound, because the map-ready callback inside it
        // sets the button's listener.
        initAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreSavedInstanceState_ reads.
        outState.putBoolean("mInitialSearch", mInitialSearch);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is nothing to restore, so the field keeps its initial true.
        if (savedInstanceState == null) {
            return ;
        }
        mInitialSearch = savedInstanceState.getBoolean("mInitialSearch");
    }

    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RSpotPositionSettingFragment>
    {


        @Override
        public RSpotPositionSettingFragment build() {
            RSpotPositionSettingFragment_ fragment_ = new RSpotPositionSettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
