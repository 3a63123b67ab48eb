/*
 * Shows a reservation phone number, optionally followed on a new line by a memo, and reports taps
 * on the reservation icon as an event on the shared bus. The text field and the click wiring are
 * set up by the subclass after inflation.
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
import net.brisavik.android.kankou.listener.ReservationIconClickEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_info_reservation)
public class SpotEventGourmetDetailInfoReservationView extends LinearLayout {

    @ViewById(R.id.detail_info_reservation_tel_text)
    TextView mReservationText;

    public SpotEventGourmetDetailInfoReservationView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoReservationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReservationTelNoText(String text) {
        mReservationText.setText(text);
    }

    /**
     * Appends to whatever text is already shown, so call it after setReservationTelNoText; calling
     * it twice appends the memo twice. A null or empty memo leaves the text unchanged.
     */
    public void setReservationTelNoMemoText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mReservationText.append("\n");
        mReservationText.append(text);
    }

    @Click(R.id.spot_event_detail_info_reservation_icon)
    void onClick(View v) {
        BusHolder.get().post(new ReservationIconClickEvent());
    }

}
