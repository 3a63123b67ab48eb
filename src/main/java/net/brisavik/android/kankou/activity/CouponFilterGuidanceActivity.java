/*
 * Shows a guidance window pinned to the top of the screen, with no title, that can be left through
 * its close button. Pressing close saves in shared preferences that the guidance has been
 * displayed, then finishes the screen. Back-key presses are swallowed, so back cannot close the
 * screen without that flag being saved.
 */
package net.brisavik.android.kankou.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

/**
 * 操作ガイダンス画面アクティビティクラス
 */
public final class CouponFilterGuidanceActivity extends AbstractBaseActivity {
    /** 閉じるボタン */
    private View mCloseButtonView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // サイズ・配置
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coupon_filter_guidance);
        // Changes the window's gravity so it sits at the top rather than in its default position.
        getWindow().getAttributes().gravity = Gravity.TOP;

        mCloseButtonView = findViewById(R.id.close_button);
        mCloseButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.saveAlreadyDisplayFilterGuidance(getApplicationContext(), true);
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed; its up event and every other key still go to
        // the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // バックキーは無効にする
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
