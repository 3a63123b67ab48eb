/*
 * Shows up to five reviews and up to five ryotei entries taken from two REST results, with an
 * empty view standing in when there are no reviews. setParam stores both results, then fills the
 * review slots and then the ryotei slots. Tapping the more text posts a MoreReviewClickEvent on
 * the shared bus instead of handling the tap here. Slots are fixed views from the layout that are
 * made visible as data fills them.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.MoreReviewClickEvent;
import net.brisavik.android.kankou.rest.DetailCommentList;
import net.brisavik.android.kankou.rest.RyoteiSearch;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_review_outline)
public class SpotEventDetailReviewOutlineView extends LinearLayout {

    /**
     * Five fixed review slots: entries beyond the fifth are never shown.
     */
    @ViewById(R.id.fragment_detail_review_1)
    SpotEventGourmetDetailReviewView mReviewView1;
    @ViewById(R.id.fragment_detail_review_2)
    SpotEventGourmetDetailReviewView mReviewView2;
    @ViewById(R.id.fragment_detail_review_3)
    SpotEventGourmetDetailReviewView mReviewView3;
    @ViewById(R.id.fragment_detail_review_4)
    SpotEventGourmetDetailReviewView mReviewView4;
    @ViewById(R.id.fragment_detail_review_5)
    SpotEventGourmetDetailReviewView mReviewView5;
    @ViewById(R.id.fragment_detail_review_more_text)
    TextView mMoreText;
    @ViewById(R.id.fragment_detail_review_travel_layout)
    LinearLayout mRyoteiLayout;
    /**
     * Ryotei slots 1 and 2 use ryotei_view ids while slots 3 to 5 use travel_view ids; these must
     * stay in step with the layout.
     */
    @ViewById(R.id.fragment_detail_review_ryotei_view1)
    SpotEventGourmetDetailReviewRyoteiView mRyoteiView1;
    @ViewById(R.id.fragment_detail_review_ryotei_view2)
    SpotEventGourmetDetailReviewRyoteiView mRyoteiView2;
    @ViewById(R.id.fragment_detail_review_travel_view3)
    SpotEventGourmetDetailReviewRyoteiView mRyoteiView3;
    @ViewById(R.id.fragment_detail_review_travel_view4)
    SpotEventGourmetDetailReviewRyoteiView mRyoteiView4;
    @ViewById(R.id.fragment_detail_review_travel_view5)
    SpotEventGourmetDetailReviewRyoteiView mRyoteiView5;
    @ViewById(R.id.fragment_detail_review_empty_view)
    SpotEventGourmetDetailReviewEmptyView mEmptyView;

    /**
     * Kept after setParam so the public isEmptyKutikomi can report on the last data passed in.
     */
    private DetailCommentList mDetailCommentList;
    private RyoteiSearch mRyoteiSearch;

    public SpotEventDetailReviewOutlineView(Context context) {
        super(context);
    }

    public SpotEventDetailReviewOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.fragment_detail_review_more_text)
    void moreClick(View view) {
        // Only posts the event; whatever subscribes on the bus decides what "more" does.
        BusHolder.get().post(new MoreReviewClickEvent());
    }

    public void setParam(DetailCommentList detailCommentList, RyoteiSearch ryoteiSearch) {
        mDetailCommentList = detailCommentList;
        mRyoteiSearch = ryoteiSearch;

        // Order matters: with no reviews, setReviewView hides mRyoteiLayout, but setRyoteiView
        // runs next and shows it again if ryotei entries exist, so ryotei visibility is decided
        // last.
        setReviewView();
        setRyoteiView();
    }

    private void setReviewView() {
        // With no reviews, the first slot, the more text and the ryotei layout are hidden and the
        // empty view is shown.
        if (isEmptyKutikomi()) {
            setReviewVisibilityGone();
            mEmptyView.setVisibility(VISIBLE);
            return;
        }

        List<DetailCommentList.Kuchikomi> kuchikomis = mDetailCommentList.kuchikomi;
        setReviewViewParam(kuchikomis);
    }

    /**
     * Requires a non-empty list, since index 0 is read unconditionally. Slot n becomes visible
     * only when the list has at least n items. With 3 items, slots 1 to 3 are filled, and slots 4
     * and 5 are left with whatever visibility they already had.
     */
    private void setReviewViewParam(List<DetailCommentList.Kuchikomi> kuchikomis) {
        mReviewView1.setVisibility(VISIBLE);
        mReviewView1.setParam(kuchikomis.get(0));

        if (kuchikomis.size() > 1) {
            mReviewView2.setVisibility(VISIBLE);
            mReviewView2.setParam(kuchikomis.get(1));
        }

        if (kuchikomis.size() > 2) {
            mReviewView3.setVisibility(VISIBLE);
            mReviewView3.setParam(kuchikomis.get(2));
        }

        if (kuchikomis.size() > 3) {
            mReviewView4.setVisibility(VISIBLE);
            mReviewView4.setParam(kuchikomis.get(3));
        }

        if (kuchikomis.size() > 4) {
            mReviewView5.setVisibility(VISIBLE);
            mReviewView5.setParam(kuchikomis.get(4));
        }
    }

    private void setReviewVisibilityGone() {
        mReviewView1.setVisibility(GONE);
        mMoreText.setVisibility(GONE);
        mRyoteiLayout.setVisibility(GONE);
    }

    /**
     * True for a null result, a null list or an empty list. A result with one or more reviews is
     * not empty.
     */
    public boolean isEmptyKutikomi() {
        return mDetailCommentList == null
                || mDetailCommentList.kuchikomi == null
                || mDetailCommentList.kuchikomi.size() == 0;
    }

    private void setRyoteiView() {
        if (isEmptyRyotei()) {
            mRyoteiLayout.setVisibility(GONE);
            return;
        }

        // The layout is shown before the slots are filled, and the slots follow the same
        // one-to-five pattern as the reviews.
        mRyoteiLayout.setVisibility(VISIBLE);

        List<RyoteiSearch.Ryotei> ryotei = mRyoteiSearch.ryotei;
        setRyoteiViewsParam(ryotei);
    }

    private void setRyoteiViewsParam(List<RyoteiSearch.Ryotei> ryotei) {
        mRyoteiView1.setVisibility(VISIBLE);
        mRyoteiView1.setParam(ryotei.get(0));

        if (ryotei.size() > 1) {
            mRyoteiView2.setVisibility(VISIBLE);
            mRyoteiView2.setParam(ryotei.get(1));
        }

        if (ryotei.size() > 2) {
            mRyoteiView3.setVisibility(VISIBLE);
            mRyoteiView3.setParam(ryotei.get(2));
        }

        if (ryotei.size() > 3) {
            mRyoteiView4.setVisibility(VISIBLE);
            mRyoteiView4.setParam(ryotei.get(3));
        }

        if (ryotei.size() > 4) {
            mRyoteiView5.setVisibility(VISIBLE);
            mRyoteiView5.setParam(ryotei.get(4));
        }
    }

    /**
     * A zero displayPerPage counts as empty even when the ryotei list has items, so those items
     * are not shown.
     */
    private boolean isEmptyRyotei() {
        return mRyoteiSearch == null
                || mRyoteiSearch.displayPerPage == 0
                || mRyoteiSearch.ryotei == null
                || mRyoteiSearch.ryotei.size() == 0;
    }
}
