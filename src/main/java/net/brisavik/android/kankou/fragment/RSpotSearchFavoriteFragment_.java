/*
 * Sets up the favourite-spot search fragment around its base class: it reads the two string
 * arguments into mRyoteiId and mRyoteiType, and once the view exists it looks up the list,
 * keyword-search layout and search field and then calls initAfterViews. onCreate installs this
 * fragment's own notifier while init_ registers the fragment as its listener. onViewCreated later
 * fires that notifier, which is what drives onViewChanged. onDestroyView drops every view
 * reference, and the nested builder packs the two arguments into a Bundle for a new instance.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RSpotSearchFavoriteFragment_
    extends RSpotSearchFavoriteFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; injectFragmentArguments_ and the builder use the same literal strings rather
     * than these constants, so a key change has to be made in all three places.
     */
    public final static String M_RYOTEI_ID_ARG = "key_ryotei_id";
    public final static String M_RYOTEI_TYPE_ARG = "key_ryotei_type";
    /**
     * Root view from onCreateView; it is null before creation and after onDestroyView, and
     * internalFindViewById then returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration
        // made in init_ attaches to this fragment's notifier; the one returned here is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins; only when it returns null is
        // fragment_favorite_list inflated, unattached, with the container used for layout
        // parameters.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields keeps the destroyed hierarchy from being held; onViewChanged
        // fills them again when a new view is created.
        contentView_ = null;
        mListView = null;
        mKeywordSearchLayout = null;
        mSearchEditText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after contentView_ is set in onCreateView, so the lookups made in onViewChanged
        // find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initAfterViews is called only after all three fields are assigned; a view missing from
        // the layout leaves its field null.
        mListView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        mKeywordSearchLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.keywordSearchLayout));
        mSearchEditText = ((EditText) hasViews.internalFindViewById(R.id.searchEditText));
        initAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // An absent key leaves the field at its current value, while a key stored with a null
            // value sets the field to null.
            if (args.containsKey("key_ryotei_id")) {
                mRyoteiId = args.getString("key_ryotei_id");
            }
            if (args.containsKey("key_ryotei_type")) {
                mRyoteiType = args.getString("key_ryotei_type");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RSpotSearchFavoriteFragment>
    {


        @Override
        public RSpotSearchFavoriteFragment build() {
            RSpotSearchFavoriteFragment_ fragment_ = new RSpotSearchFavoriteFragment_();
            // args is the builder's Bundle, filled by the mRyoteiId and mRyoteiType setters before
            // build is called.
            fragment_.setArguments(args);
            return fragment_;
        }

        public RSpotSearchFavoriteFragment_.FragmentBuilder_ mRyoteiId(String mRyoteiId) {
            args.putString("key_ryotei_id", mRyoteiId);
            return this;
        }

        public RSpotSearchFavoriteFragment_.FragmentBuilder_ mRyoteiType(String mRyoteiType) {
            args.putString("key_ryotei_type", mRyoteiType);
            return this;
        }

    }

}
