/*
 * Access section of the detail screen: setText turns a list of traffic entries into one block of
 * text, and tapping the access icon posts a RouteSearchClickEvent on the bus from BusHolder.get().
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.RouteSearchClickEvent;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 詳細画面：アクセス情報
 */
@EViewGroup(R.layout.view_detail_info_access)
public class SpotEventGourmetDetailInfoAccessView extends LinearLayout {

    /**
     * レイアウト
     */
    @ViewById(R.id.view_detail_info_layout)
    LinearLayout mLayout;

    /**
     * テキストフィールド
     */
    @ViewById(R.id.detail_info_access_text)
    TextView mTextView;

    /**
     * アクセス情報
     */
    @Click(R.id.spot_event_detail_info_access_icon)
    void iconClicked(View view){
        BusHolder.get().post(new RouteSearchClickEvent());
    }

    public SpotEventGourmetDetailInfoAccessView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoAccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 各種情報の書き込み
     * @param list 書き込み情報
     */
    public void setText(List<SpotDetail.TrafficInfo> list) {
        // Null or empty input returns early, leaving any earlier text in place.
        if (null == list || list.size() == 0)
            return;

        final StringBuffer buf = new StringBuffer();
        // Each entry adds "(route)" if it has a route number and " info" plus a newline if it has
        // access info; e.g. entries (route R, info A) and (info B only) build "(R) A", newline, "
        // B", newline.
        for (SpotDetail.TrafficInfo wk : list) {
            if( !TextUtils.isEmpty( wk.accessRouteNo ) ){
                buf.append( String.format( "(%s)", wk.accessRouteNo ) );
            }
            if( !TextUtils.isEmpty( wk.accessInfo ) ){
                buf.append( String.format( " %s\n", wk.accessInfo ) );
            }
        }
        // trim drops only leading and trailing whitespace, so the example shows "(R) A" and " B"
        // on two lines with the final newline removed.
        mTextView.setText(buf.toString().trim());
    }


}
