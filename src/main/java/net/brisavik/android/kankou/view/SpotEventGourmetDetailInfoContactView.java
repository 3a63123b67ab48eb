/*
 * Info bar for a contact number. The text is set with setTellNoText and optionally extended by
 * setTellNoMemoText. Tapping the phone icon posts a TellButtonClickEvent carrying the whole text
 * currently shown, so the number and any memo travel together.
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
import net.brisavik.android.kankou.listener.TellButtonClickEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 詳細情報バー(問い合わせ先)
 */
@EViewGroup(R.layout.view_detail_info_contact)
public class SpotEventGourmetDetailInfoContactView extends LinearLayout {
    @ViewById(R.id.detail_info_contact_text)
    TextView mContactText;

    @Click(R.id.spot_event_detail_info_tel_icon)
    void onClick(View view) {
        BusHolder.get().post(new TellButtonClickEvent(mContactText.getText().toString()));
    }

    public SpotEventGourmetDetailInfoContactView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the whole text, so it has to run before setTellNoMemoText or the memo is lost.
     */
    public void setTellNoText(String tellNoText) {
        mContactText.setText(tellNoText);
    }

    public void setTellNoMemoText(String tellNOMemoText) {
        if (TextUtils.isEmpty(tellNOMemoText)) {
            return;
        }
        // A newline is added only when text already exists, so a memo on its own has no leading
        // blank line.
        if (!TextUtils.isEmpty(mContactText.getText())) {
            mContactText.append("\n");
        }
        mContactText.append(tellNOMemoText);
    }
}
