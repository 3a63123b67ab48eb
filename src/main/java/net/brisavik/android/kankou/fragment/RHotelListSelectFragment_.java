/*
 * Subclass that fills in the annotated fields of RHotelListSelectFragment and runs its @AfterViews
 * method. In onCreate it reads the fragment arguments into mRyoteiId and mRyoteiType and sets
 * mInflater from the activity. After the view is created, it calls initAfterViews.
 * FragmentBuilder_ stores the two arguments under the same keys and returns a new instance with
 * them set.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RHotelListSelectFragment_ extends RHotelListSelectFragment implements HasViews, OnViewChangedListener {

    /**
     * Same key strings as KEY_RYOTEI_ID and KEY_RYOTEI_TYPE, so arguments set through the builder
     * reach the annotated fields.
     */
    public final static String M_RYOTEI_ID_ARG = "key_ryotei_id";

    public final static String M_RYOTEI_TYPE_ARG = "key_ryotei_type";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current so that registerOnViewChangedListener in
        // init_ registers this fragment with it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, since no content view is held
        // then.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // This runs in onCreate, after the fragment is attached, so getActivity is expected to
        // return the host activity here.
        this.mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which runs initAfterViews once the list view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RHotelListSelectFragment_.FragmentBuilder_ builder() {
        return new RHotelListSelectFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Keys missing from the arguments leave the fields unchanged, so they stay null unless
            // set earlier.
            if (args_.containsKey(RHotelListSelectFragment_.M_RYOTEI_ID_ARG)) {
                mRyoteiId = args_.getString("key_ryotei_id");
            }
            if (args_.containsKey(RHotelListSelectFragment_.M_RYOTEI_TYPE_ARG)) {
                mRyoteiType = args_.getString("key_ryotei_type");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<RHotelListSelectFragment_.FragmentBuilder_, RHotelListSelectFragment> {

        @Override
        public RHotelListSelectFragment build() {
            RHotelListSelectFragment_ fragment_ = new RHotelListSelectFragment_();
            // args is the bundle filled by mRyoteiId and mRyoteiType below.
            fragment_.setArguments(args);
            return fragment_;
        }

        public RHotelListSelectFragment_.FragmentBuilder_ mRyoteiId(String ryoteiId) {
            args.putString(M_RYOTEI_ID_ARG, ryoteiId);
            return this;
        }

        public RHotelListSelectFragment_.FragmentBuilder_ mRyoteiType(String ryoteiType) {
            args.putString(M_RYOTEI_TYPE_ARG, ryoteiType);
            return this;
        }
    }
}
