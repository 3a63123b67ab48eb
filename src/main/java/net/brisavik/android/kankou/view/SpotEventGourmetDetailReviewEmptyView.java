/*
 * Posts a PostRevewButtonClickEvent on the shared bus from BusHolder when its post-rating button
 * is tapped; the view itself holds no state.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.PostRevewButtonClickEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_detail_review_empty)
public class SpotEventGourmetDetailReviewEmptyView extends LinearLayout {

    public SpotEventGourmetDetailReviewEmptyView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailReviewEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The click listener is attached by the underscore subclass in onViewChanged, so this runs
     * only for instances built through that subclass.
     */
    @Click(R.id.detail_review_empty_post_rating_button)
    void imageClick(View v){
        BusHolder.get().post(new PostRevewButtonClickEvent());
    }
}
