/*
 * Info bar showing a homepage URL. A tap on the icon posts an HpIconClickEvent that carries no URL
 * or other data.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.HpIconClickEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 詳細情報バー(ホームページ)
 */
@EViewGroup(R.layout.view_detail_info_hp)
public class SpotEventGourmetDetailInfoHpView extends LinearLayout {
    @ViewById(R.id.detail_info_url_text)
    TextView mHpUrlText;

    @Click(R.id.spot_event_detail_info_hp_icon)
    void onClick(View view) {
        BusHolder.get().post(new HpIconClickEvent());
    }

    public SpotEventGourmetDetailInfoHpView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoHpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty URL leaves the previous text in place.
     */
    public void setUrlText(String urlText) {
        if (TextUtils.isEmpty(urlText)) {
            return;
        }
        mHpUrlText.setText(urlText);
    }
}
