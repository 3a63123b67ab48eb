/*
 * Shows where a spot's event or gourmet detail came from as a tappable link, plus an optional
 * last-update line. setParam picks the link target from the DetailType: events always link to the
 * fixed EVENT_URL, and any other type links to the detail's own URL. The two TextView fields are
 * filled in by the underscore subclass after inflation, so setParam and setUpdateText need an
 * inflated instance.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

// 情報取得元
@EViewGroup(R.layout.view_detail_info_source)
public class SpotEventGourmetDetailInfoSourceView extends LinearLayout {

    @ViewById(R.id.view_detail_info_source_text)
    TextView mSourceText;

    @ViewById(R.id.view_detail_info_source_update_text)
    TextView mUpdateText;

    private static final String SOURCE_EVENT_TEXT   = "協同組合i-TAK";
    private static final String EVENT_URL  = "https://www.travel-guide.example/kankou/howto/gaiyou.html#05";
    private static final String SOURCE_GOURMET_TEXT = "Alike.jp、ホットペッパー グルメ";

    public SpotEventGourmetDetailInfoSourceView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only detail.fooMooDetailUrl is read from the detail, and it is used as the link only when
     * type is not EVENT.
     */
    public void setParam(SpotDetail detail, DetailType type){
        setSourceText(detail.fooMooDetailUrl, type);
    }

    private void setSourceText(String url, DetailType type){
        String text;
        if(DetailType.EVENT == type){
            text  = String.format("<a href=\"%s\">%s</a>", EVENT_URL, SOURCE_EVENT_TEXT);
            // This plain label is replaced by the linked text set at the end of the method.
            mSourceText.setText(SOURCE_EVENT_TEXT);
        }
        else {
            mSourceText.setText(SOURCE_GOURMET_TEXT);
            text  = String.format("<a href=\"%s\">%s</a>", url, SOURCE_GOURMET_TEXT);
        }
        // Without a LinkMovementMethod the anchor would still render, but taps on it would not
        // open the link.
        MovementMethod movementMethod = LinkMovementMethod.getInstance();
        mSourceText.setMovementMethod(movementMethod);

        Spanned spanned = Html.fromHtml(text);
        mSourceText.setText(spanned);
    }

    public void setUpdateText(String date) {
        // A null or empty date returns early and leaves the update line with whatever visibility
        // the layout gives it.
        if (TextUtils.isEmpty(date)) return;

        mUpdateText.setVisibility(View.VISIBLE);
        mUpdateText.setText(String.format("情報更新日：%s", date));
    }
}
