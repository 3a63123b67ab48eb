/*
 * Builds a settings screen in code with a toggle that turns log collection on or off, followed by
 * linked terms and privacy text rows. The toggle's starting position comes from the logger's start
 * flag, read once in onCreate; after that, each change calls start or stop on the logger. If
 * reading the flag fails, the toggle starts OFF. If start or stop fails, the error is recorded
 * through the error-log task and the toggle is put back without running its listener again.
 */
package jp.evvetro.android.logger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;

/**
 * 設定画面のActivityです。
 * 
 */
public class PPLoggerSettingActivity extends Activity {

    /**
     * onCreate処理
     * 
     * @param savedInstanceState インスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView below, which is why it directly follows
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        // The outer layout has a transparent background while the switch row gets the edit-box
        // drawable, so only that row is drawn as a framed box.
        outerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setContentView(outerLayout);

        // レイアウト
        LinearLayout switchLayout = new LinearLayout(this);
        switchLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchLayout.setGravity(Gravity.RIGHT);
        switchLayout.setBackgroundResource(android.R.drawable.editbox_background_normal);
        LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        switchLayoutParams.setMargins(50, 50, 50, 50);
        switchLayout.setLayoutParams(switchLayoutParams);
        outerLayout.addView(switchLayout);

        // タイトル（Txt）
        TextView titleTxt = new TextView(this);
        // MATCH_PARENT width with weight 1 lets the title take all of the row's spare width,
        // leaving the toggle its wrapped size at the right edge.
        LinearLayout.LayoutParams titleTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        titleTxtParams.setMargins(20, 20, 20, 20);
        titleTxt.setLayoutParams(titleTxtParams);
        titleTxt.setTextSize(17);
        titleTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        switchLayout.addView(titleTxt);
        titleTxt.setText("ユーザログの取得");

        // スイッチ
        ToggleButton switchBtn = new ToggleButton(this);
        LinearLayout.LayoutParams switchBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        switchBtnParams.setMargins(20, 20, 40, 20);
        switchBtn.setLayoutParams(switchBtnParams);
        switchBtn.setTextOn("ON");
        switchBtn.setTextOff("OFF");
        switchLayout.addView(switchBtn);

        // 取得フラグを取得する
        boolean canGetLog = false;
        try {
            // The application context is used here, while the change handler below passes the
            // activity itself.
            PPLogger ppLogger = PPLogger.getLogger(getApplicationContext());
            canGetLog = ppLogger.getStartFlag();
        } catch (IllegalStateException e) {
            // An IllegalStateException is also written to logcat; any other exception only goes to
            // the error log.
            Log.e("PPLogger", "Don't Enable EvveTroLogger", e);
            PPLoggerErrorLogTask
                    .generateErrorLog(getApplicationContext(), PPLoggerExceptionFactory.generateException(e));
        } catch (Exception e) {
            PPLoggerErrorLogTask
                    .generateErrorLog(getApplicationContext(), PPLoggerExceptionFactory.generateException(e));
        }

        // スイッチの初期化
        switchBtn.setChecked(canGetLog);
        // The toggle's initial state is set before this listener is attached, so showing the
        // stored state does not call start or stop.
        switchBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // The logger is fetched again on each change. If start or stop throws, the
                    // error is logged and swallowed, and the switch returns to its previous position.
                    if (!isChecked) {
                        PPLogger ppLogger = PPLogger.getLogger(PPLoggerSettingActivity.this);
                        ppLogger.stop();
                    } else {
                        PPLogger ppLogger = PPLogger.getLogger(PPLoggerSettingActivity.this);
                        ppLogger.start();
                    }
                } catch (IllegalStateException e) {
                    Log.e("PPLogger", "Don't Enable EvveTroLogger", e);
                    PPLoggerErrorLogTask.generateErrorLog(getApplicationContext(),
                            PPLoggerExceptionFactory.generateException(e));
                    // The listener is removed before the revert and put back after it, because
                    // setChecked would otherwise call this method again with the opposite value
                    // and run the opposite operation. Example: the user turns the toggle ON, start
                    // throws, setChecked(false) runs silently, and the toggle shows OFF without
                    // stop being called.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                } catch (Exception e) {
                    PPLoggerErrorLogTask.generateErrorLog(getApplicationContext(),
                            PPLoggerExceptionFactory.generateException(e));
                    // Same silent revert for any other exception.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                }
            }
        });

        // 利用規約
        TextView termsTxt = new TextView(this);
        LinearLayout.LayoutParams termsTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        termsTxtParams.setMargins(20, 0, 0, 20);
        termsTxt.setLayoutParams(termsTxtParams);
        // Unlike on the opt-in screen, these link rows are added straight to the outer layout,
        // below the framed switch row.
        outerLayout.addView(termsTxt);
        termsTxt.setText("ユーザログ取得に関する利用規約");

        Pattern termsPattern = Pattern.compile("ユーザログ取得に関する利用規約");
        String termsUrl = "http://app-host.example/tutorial/kiyaku.html";
        // The filter returns the fixed terms address whatever the match is, so tapping the whole
        // phrase always opens the same page.
        Linkify.addLinks(termsTxt, termsPattern, termsUrl, null,
                new Linkify.TransformFilter() {

                    @Override
                    public String transformUrl(Matcher match, String url) {
                        return "http://app-host.example/tutorial/kiyaku.html";
                    }
                });

        // プライバシーポリシー
        TextView privacyTxt = new TextView(this);
        LinearLayout.LayoutParams privacyTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        privacyTxtParams.setMargins(20, 0, 0, 20);
        privacyTxt.setLayoutParams(privacyTxtParams);
        outerLayout.addView(privacyTxt);
        privacyTxt.setText("ユーザログ取得に関するプライバシーポリシー");

        Pattern privacyPattern = Pattern.compile("ユーザログ取得に関するプライバシーポリシー");
        String privacyUrl = "http://app-host.example/tutorial/privacy.html";
        // Same fixed-address linking, here for the privacy policy row.
        Linkify.addLinks(privacyTxt, privacyPattern, privacyUrl, null,
                new Linkify.TransformFilter() {

                    @Override
                    public String transformUrl(Matcher match, String url) {
                        return "http://app-host.example/tutorial/privacy.html";
                    }
                });
    }
}
