/*
 * Builds an opt-in consent screen entirely in code: a WebView showing the policy text fills the
 * top, two linked text rows follow, and a checkbox sits beside an OK button. The checkbox listener
 * copies its state into the isChecked field, which the OK handler then reads. Pressing OK always
 * records in the config manager that the screen has been shown. It enables logging and starts all
 * receiver tasks only when the box is checked, records any failure through the error-log task, and
 * then closes the activity.
 */
package jp.evvetro.android.logger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.evvetro.android.logger.PPLoggerCfgManager;
import jp.evvetro.android.logger.PPLoggerReceiverControl;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;

/**
* オプトイン確認画面のActivityです。
*/
public class PPLoggerOptinActivity extends Activity {

    /** チェックボックスの状態（チェック状態） */
    private boolean isChecked;

    /**
     * onCreate処理
     * @param savedInstanceState インスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView below, which would otherwise make
        // this call throw; that is why it comes right after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(outerLayout);

        // 上部・説明文（HTML）
        WebView webView = new WebView(this);
        webView.loadUrl("https://sdk-vendor.example/logger/policy-android-1.0.html");
        // Weight 1 in the vertical outer layout gives the WebView the height left over once the
        // link rows and the button row are measured, so those rows stay visible below it.
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        webView.setLayoutParams(webViewParams);
        outerLayout.addView(webView);

        // レイアウト
        LinearLayout annotationLayout = new LinearLayout(this);
        annotationLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.addView(annotationLayout);

        // 利用規約
        final TextView termsView = new TextView(this);
        LinearLayout.LayoutParams termsViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin of 50 separates the first link row from the WebView; the privacy row
        // below uses 0 there so the two links sit together.
        termsViewParams.setMargins(20, 50, 0, 20);
        termsView.setLayoutParams(termsViewParams);
        annotationLayout.addView(termsView);
        termsView.setText("ユーザログ取得に関する利用規約");

        Pattern termsPattern = Pattern.compile("ユーザログ取得に関する利用規約");
        String termsUrl = "http://app-host.example/tutorial/kiyaku.html";
        // Linkify turns each match of the pattern into a link. The transform filter ignores the
        // match and returns the terms page address, so tapping anywhere on the phrase opens that
        // one page. The same address is passed as the scheme, and since the returned text already
        // starts with it, nothing extra is prefixed.
        Linkify.addLinks(termsView, termsPattern, termsUrl, null,
                new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String url) {
                return "http://app-host.example/tutorial/kiyaku.html";
            }
        });

        // プライバシーポリシー
        final TextView privacyView = new TextView(this);
        LinearLayout.LayoutParams privacyViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        privacyViewParams.setMargins(20, 0, 0, 20);
        privacyView.setLayoutParams(privacyViewParams);
        annotationLayout.addView(privacyView);
        privacyView.setText("ユーザログ取得に関するプライバシーポリシー");

        Pattern privacyPattern = Pattern.compile("ユーザログ取得に関するプライバシーポリシー");
        String privacyUrl = "http://app-host.example/tutorial/privacy.html";
        // Same fixed-address linking as the terms row, pointing at the privacy policy page.
        Linkify.addLinks(privacyView, privacyPattern, privacyUrl, null,
                new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String url) {
                return "http://app-host.example/tutorial/privacy.html";
            }
        });

        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        outerLayout.addView(btnLayout);

        // CheckBox
        CheckBox checkBox = new CheckBox(this);
        // The box starts checked and the field is set to match by hand, because setChecked runs
        // before the listener is attached and so does not update the field itself.
        checkBox.setChecked(true);
        isChecked = true;
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxParams.setMargins(50, 0, 0, 0);
        checkBox.setLayoutParams(checkBoxParams);
        btnLayout.addView(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The outer class is named because the parameter of the same name shadows the
                // field; the OK handler reads this field, not the checkbox.
                PPLoggerOptinActivity.this.isChecked = isChecked;
            }
        });

        // ボタン（layout）
        Button optinBtn = new Button(this);
        optinBtn.setText("OK");
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT width with no weight lets the button fill the rest of the row after the
        // checkbox; its right margin of 50 mirrors the checkbox's left margin.
        btnParams.setMargins(0, 0, 50, 0);
        optinBtn.setLayoutParams(btnParams);
        btnLayout.addView(optinBtn);

        optinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is written before the try and whatever the checkbox state, so the screen
                // counts as shown even when the user unchecks the box and declines.
                PPLoggerCfgManager.getManager(PPLoggerOptinActivity.this).setOptinDisplayFlag("optin_flag", true);

                try {
                    // An unchecked box just leaves logging unenabled; nothing is turned off here.
                    if (isChecked) {
                        // The enable flag is stored first; if startAllTask then throws, the flag
                        // stays set and the failure is only recorded.
                        PPLoggerCfgManager.getManager(PPLoggerOptinActivity.this).setSysValue("logger_enable", true);
                        PPLoggerReceiverControl.startAllTask(PPLoggerOptinActivity.this);
                    }

                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException goes to logcat as well as the error log; any
                    // other exception only goes to the error log.
                    Log.e("PPLOG", "Permission fraud", e);
                    PPLoggerErrorLogTask
                            .generateErrorLog(getApplicationContext(), PPLoggerExceptionFactory.generateException(e));
                } catch (Exception e) {
                    PPLoggerErrorLogTask
                            .generateErrorLog(getApplicationContext(), PPLoggerExceptionFactory.generateException(e));
                }

                // Placed after the try so the activity closes on success, on decline and after any
                // caught failure alike.
                PPLoggerOptinActivity.this.finish();
            }
        });
    }
}
