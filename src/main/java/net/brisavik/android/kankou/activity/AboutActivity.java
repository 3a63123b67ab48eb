package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.util.ActivityHelper;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import calvizo.core.util.ConfigUtil;

/**
 * アプリのInformationを表示するActivity
 */
public final class AboutActivity extends AppCompatActivity {

    /**
     * 表示するURL Privacy Policy
     */
    private static final String PRIVACY_URL = "https://point.example/policy/privacy.html";

    /**
     * 表示するURL ポイント利用規約
     */
    private static final String RID_URL = "https://point.example/terms/terms.html";

    /**
     * 表示するURL Terms of Service Ponta Point
     */
    private static final String PONTA_URL = "https://point.example/pontaweb/terms/term.html";

    /**
     * 表示するURL help
     */
    private static final String HELP_URL = "https://help.app.example/";

    /**
     * 表示するURL 利用規約
     */
    private static final String TERMS_URL = "https://www.app.example/doc/guidekiyaku.html";

    /**
     * 表示するURL プライバシーポリシー
     */
    private static final String PPSDK_PRIVACY_URL = "https://point.example/policy/privacy.html";

    /**
     * 表示するリンクテキストのリソースIDの配列を格納した定数
     */
    private static final int[] textIdArray = new int[]{R.string.rid_policy_text,
            R.string.privacy_policy_text, R.string.help_text};

    /**
     * 表示するリンクテキストのリソースIDの配列を格納した定数 Ponta Point
     */
    private static final int[] textIdArrayPonta = new int[]{R.string.rid_policy_text_ponta,
            R.string.privacy_policy_text, R.string.ponta_web_policy, R.string.help_text};

    /**
     * Ppsdkの配列を格納した定数
     */
    private static final int[] textIdArrayPpsdk = new int[]{R.string.ppsdk_terms, R.string.ppsdk_privacy};

    /**
     * リンク先URLの配列を格納した定数
     */
    private static final String[] urlStrArray = new String[]{RID_URL, PRIVACY_URL, HELP_URL};

    /**
     * リンク先URLの配列を格納した定数 Ponta Point
     */
    private static final String[] urlStrArrayPonta = new String[]{RID_URL, PRIVACY_URL, PONTA_URL, HELP_URL};

    /**
     * Ppsdkのリンク先URLの配列を格納した定数
     */
    private static final String[] urlStrArrayPpsdk = new String[]{TERMS_URL, PPSDK_PRIVACY_URL};

    /**
     * アクティビティが作成された際にコールされる。
     *
     * @param savedInstanceState 以前のアクティビティの状態を保存するBundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen density converts the 10dp padding to pixels, and adding 0.5 before truncation
        // rounds it: density 1.5 gives 15.5, so 15; density 2.625 gives 26.75, so 26.
        final float scale = getResources().getDisplayMetrics().density;
        final int padding = (int) (10 * scale + 0.5f);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ScrollView scrollView = new ScrollView(this);
        // In the vertical root, a weight of 1 gives the scroll view all the space the footer does
        // not use, so the footer stays on screen however long the content gets.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // The toolbar goes inside the scrolled content, so it scrolls away with the rest of the
        // page.
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundResource(R.drawable.bg_square_underline_beige);
        contentLayout.addView(toolbar, new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.actionbar_height)));
        // setSupportActionBar must come before getSupportActionBar, so that actionBar refers to
        // this toolbar; the title and up button are set on it further down.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_underline_beige));

        LinearLayout internalLayout = new LinearLayout(this);
        internalLayout.setOrientation(LinearLayout.VERTICAL);
        internalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        internalLayout.setPadding(padding, padding, padding, padding);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.jalan_logo);
        internalLayout.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView version = new TextView(this);
        version.setTextColor(ContextCompat.getColor(this, R.color.gray));
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.about_version_text_size));
        // The version line joins the label resource with the version name read at run time.
        version.setText(getString(R.string.about_app_version) + ApplicationUtils.getVersionName(getApplicationContext()));
        internalLayout.addView(version, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView readme = new TextView(this);
        // Web URLs written in the description text are made tappable automatically.
        readme.setAutoLinkMask(Linkify.WEB_URLS);
        readme.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.about_text_size));

        readme.setText(getString(R.string.about_app_detail));

        internalLayout.addView(readme, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final int[] formatTextIdArray;
        final String[] formatUrlStrArray;

        // The preference picks the longer set of rows (four rows, with one extra policy link) or
        // the normal set (three rows). clone gives this onCreate its own copies for the click
        // listeners below to capture.
        if (SharedPreferencesUtils.isPontaAvailable(getApplicationContext())) {
            // ポイントサービス配列 Ponta Point
            formatTextIdArray = textIdArrayPonta.clone();
            formatUrlStrArray = urlStrArrayPonta.clone();
        } else {
            // ポイントサービス配列 通常
            formatTextIdArray = textIdArray.clone();
            formatUrlStrArray = urlStrArray.clone();
        }

        // The loop runs up to the length of the text array, so the URL array must be at least as
        // long and in the same order. For example, index 2 pairs the third text resource with the
        // third URL.
        for (int i = 0; i < formatTextIdArray.length; i++) {
            // A final copy of i is needed because the anonymous listener cannot capture the
            // changing loop variable.
            final int index = i;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            TextView linkText = new TextView(this);
            ssb.append(getResources().getString(R.string.black_square_text));
            // start is taken after the bullet, so only the label text is clickable, not the bullet
            // mark.
            int start = ssb.length();
            ssb.append(getResources().getString(formatTextIdArray[i]));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the icon and line feed appended afterward outside the
            // clickable range.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The stored URL goes through CommonUtils.buildURL before it is parsed and
                    // opened with ACTION_VIEW.
                    ActivityHelper.createInstance(AboutActivity.this)
                            .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtils.buildURL(AboutActivity.this, formatUrlStrArray[index]))));
                }
            }, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The HTML resource can embed images. The getter looks up each image source name as a
            // drawable in this package; an unknown name gives id 0, which getDrawable rejects with
            // an exception.
            ssb.append(Html.fromHtml(getResources().getString(R.string.web_link_tag), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = getResources().getIdentifier(source, "drawable", getPackageName());
                    Drawable d = getResources().getDrawable(id);
                    // Bounds must be set to the intrinsic size, or the image would have zero size
                    // and would not be drawn in the text.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
            // The line feed adds space under every policy row; the platform rows below do not add
            // one.
            ssb.append(getResources().getString(R.string.line_feed_text));
            linkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.about_text_size));
            linkText.setText(ssb);
            linkText.setLinkTextColor(ContextCompat.getColor(this, R.color.base_green));
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it, the label
            // shows link colour but does nothing when tapped.
            linkText.setMovementMethod(LinkMovementMethod.getInstance());

            internalLayout.addView(linkText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // ライセンス
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        TextView linkText = new TextView(this);
        ssb.append(getResources().getString(R.string.black_square_text));
        int start = ssb.length();
        ssb.append(getResources().getString(R.string.oss_license_text));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AboutActivity.this.startActivity(new Intent(AboutActivity.this, LicensesActivity.class));
            }
        }, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.about_text_size));
        linkText.setText(ssb);
        linkText.setLinkTextColor(ContextCompat.getColor(this, R.color.base_green));
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        internalLayout.addView(linkText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView platformReadme = new TextView(this);
        platformReadme.setAutoLinkMask(Linkify.WEB_URLS);
        platformReadme.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.about_text_size));
        // Introductory text for the platform links; autoLink makes any web URL in it tappable.
        platformReadme.setText(getString(R.string.ppsdk_policy_text));

        internalLayout.addView(platformReadme, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // PlatformSDKサービス配列
        final int[] formatTextIdArrayPpsdk = textIdArrayPpsdk.clone();
        final String[] formatUrlStrArrayPpsdk = urlStrArrayPpsdk.clone();

        for (int i = 0; i < formatTextIdArrayPpsdk.length; i++) {
            final int index = i;
            SpannableStringBuilder ipssb = new SpannableStringBuilder();
            TextView platformLinkText = new TextView(this);
            // These rows start with an asterisk instead of a bullet, and the clickable span starts
            // after it.
            ipssb.append(getString(R.string.ppsdk_asterisk));
            int iStart = ipssb.length();
            ipssb.append(getResources().getString(formatTextIdArrayPpsdk[i]));
            ipssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ActivityHelper.createInstance(AboutActivity.this)
                            .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtils.buildURL(AboutActivity.this, formatUrlStrArrayPpsdk[index]))));
                }
            }, iStart, ipssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Same icon lookup as in the policy rows, including the need for bounds and the
            // failure on an unknown name.
            ipssb.append(Html.fromHtml(getResources().getString(R.string.web_link_tag), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = getResources().getIdentifier(source, "drawable", getPackageName());
                    Drawable d = getResources().getDrawable(id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
            platformLinkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.about_text_size));
            platformLinkText.setText(ipssb);
            platformLinkText.setLinkTextColor(ContextCompat.getColor(this, R.color.base_green));
            platformLinkText.setMovementMethod(LinkMovementMethod.getInstance());

            internalLayout.addView(platformLinkText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Nesting order: the inner column goes into the content column (under the toolbar), the
        // content column goes into the scroll view, and the scroll view goes into the root.
        contentLayout.addView(internalLayout);

        scrollView.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rootLayout.addView(scrollView);

        ImageView copyrightImageView = new ImageView(this);
        copyrightImageView.setImageResource(R.drawable.copyright);
        rootLayout.addView(copyrightImageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button btnToTop = new Button(this);
        btnToTop.setBackgroundResource(R.drawable.normal_button_selector);
        btnToTop.setText(getString(R.string.about_app_to_top));
        btnToTop.setTextColor(getResources().getColorStateList(R.color.normal_button_text_selector));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button margins reuse the same 10dp-based pixel padding as the inner column.
        params.setMargins(padding, padding, padding, padding);

        rootLayout.addView(btnToTop, params);

        // The whole view tree is finished before it is set as the content.
        setContentView(rootLayout);

        // アクションバー
        actionBar.setTitle(getResources().getString(R.string.settings_app_information));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Tapping the logo opens the settings screen only in debug mode; otherwise the tap does
        // nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfigUtil.isDebug()) {
                    AboutActivity.this.startActivity(new Intent(AboutActivity.this, JwsSettings.class));
                }
            }
        });
        // Tapping the description opens the auth settings screen, again only in debug mode.
        readme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfigUtil.isDebug()) {
                    AboutActivity.this.startActivity(new Intent(AboutActivity.this, RidAuthSettingsActivity.class));
                }
            }
        });

        btnToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The application context only supplies the package for the target component; the
                // activity still starts through this activity's startActivity.
                Intent intent = new Intent(getApplicationContext(), TopActivity_.class);
                // CLEAR_TOP removes any activities above an existing top-screen instance in this
                // task; then this screen finishes itself, so the back key does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 再開時に呼ばれる
     */
    @Override
    protected void onResume() {
        // Tracking runs on every resume, including when the user comes back from a browser opened
        // by a link, so one visit can be counted more than once.
        super.onResume();

        // Sitecatalyst計測
        new SiteCatalyst(getApplicationContext(), SiteCatalystPage.ABOUT).trackState();
        // ページビュー計測
        JalanKankouApplication.trackPageView("/information");
    }

    /**
     * メニューの選択状態が変化したときにコールされる
     *
     * @param item 選択がかわったMenuItem
     * @return trueを返すことで以降のonOptionsItemSelectedメソッドが呼ばれなくなる
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Both the platform home id and the app's own home id close the screen.
        if (id == android.R.id.home || id == R.id.home) {
            finish();
        }

        // true is returned for every item, including ones this method does not handle.
        return true;
    }
}
