/*
 * Fills in the annotated members of RSpotEventListSelectFragment. In onCreate it copies the
 * arguments into mTabId, mRyoteiId and mRyoteiType, gets the LayoutInflater, and registers itself
 * so initAfterViews runs once the view exists. FragmentBuilder_ creates instances carrying those
 * arguments under the same keys.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class RSpotEventListSelectFragment_
        extends RSpotEventListSelectFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Same strings as the parent's KEY_ constants, so values put in by the builder reach the
     * FragmentArg fields.
     */
    public static final String M_TAB_ID_ARG = "key_tab_id";

    public static final String M_RYOTEI_ID_ARG = "key_ryotei_id";

    public static final String M_RYOTEI_TYPE_ARG = "key_ryotei_type";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registration there lands on this
        // instance's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, when no content view is held.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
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
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // Needs an attached activity, which holds by the time onCreate runs.
        mInflater = ((LayoutInflater) getActivity().getSystemService("layout_inflater"));
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, so initAfterViews runs after every view creation, including
        // re-creation after onDestroyView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Only keys present in the arguments overwrite a field; missing ones keep 0 or null.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(RSpotEventListSelectFragment_.M_TAB_ID_ARG)) {
                mTabId = args.getInt(M_TAB_ID_ARG);
            }
            if (args.containsKey(RSpotEventListSelectFragment_.M_RYOTEI_ID_ARG)) {
                mRyoteiId = args.getString(M_RYOTEI_ID_ARG);
            }
            if (args.containsKey(RSpotEventListSelectFragment_.M_RYOTEI_TYPE_ARG)) {
                mRyoteiType = args.getString(M_RYOTEI_TYPE_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    /**
     * Chain mTabId, mRyoteiId and mRyoteiType, then build, which returns this subclass with the
     * collected arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RSpotEventListSelectFragment> {
        @Override
        public RSpotEventListSelectFragment build() {
            RSpotEventListSelectFragment_ fragment_ = new RSpotEventListSelectFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mTabId(int mTabId) {
            args.putInt("key_tab_id", mTabId);
            return this;
        }

        public FragmentBuilder_ mRyoteiId(String mRyoteiId) {
            args.putString("key_ryotei_id", mRyoteiId);
            return this;
        }

        public FragmentBuilder_ mRyoteiType(String mRyoteiType) {
            args.putString("key_ryotei_type", mRyoteiType);
            return this;
        }
    }
}
