/*
 * Shows a WebView-based screen for adding an account and hands every lifecycle, navigation and
 * page event to RSOAddAccountPresenter. The presenter drives the screen back through the
 * RSOAddAccountView methods: it builds the UI, toggles the progress bar and loads authorization
 * URIs. Callers start the screen with an Intent from createIntent, whose extras use the key
 * constants inherited from RSOAddAccountView. The presenter is created in onCreate only after the
 * layout is set, because createView looks up the progress bar and WebView from that layout.
 */
package jp.co.prilelor.ridsso.view.addaccount;

import android.accounts.AccountAuthenticatorResponse;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.internal.Logger;

@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOAddAccountActivity extends AppCompatActivity implements RSOAddAccountView {

    private static final String TAG = RSOAddAccountActivity.class.getSimpleName();

    RSOAddAccountPresenter presenter;
    ProgressBar progressView;
    WebView webView;
    WebViewClient webViewClient;

    /**
     * Packs the client parameters, one-time token, authenticator response and base authorization
     * URI string under the view interface's extra keys.
     */
    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull RSOClientParam ssoParams,
                                      @NonNull String baseAuthZRequestUriString,
                                      @NonNull String oneTimeToken,
                                      @NonNull AccountAuthenticatorResponse response) {

        return new Intent(context, RSOAddAccountActivity.class)
                .putExtra(EXTRA_SSO_CLIENT_PARAM, ssoParams)
                .putExtra(EXTRA_ONE_TIME_TOKEN, oneTimeToken)
                .putExtra(EXTRA_AUTHENTICATOR_RESPONSE, response)
                .putExtra(EXTRA_BASE_AUTHZ_REQUEST_URI_STRING, baseAuthZRequestUriString);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "call onCreate");
        super.onCreate(savedInstanceState);

        // The layout must be in place before the presenter starts, since createView finds its
        // widgets with findViewById.
        setContentView(R.layout.ridsso_activity_add_account);

        this.presenter = new RSOAddAccountPresenter(this);
        this.presenter.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter adds its own entries to the same bundle after the framework has saved the
        // view hierarchy.
        this.presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Logger.d(TAG, "call onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "call onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "call onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "call onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "call onDestroy");
        super.onDestroy();
        this.presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "call onBackPressed");
        // Back first walks the WebView's page history. Only when there is no history left is the
        // presenter notified and the activity closed.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();

        } else {
            this.presenter.onBackPressed();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG, "call onOptionsItemSelected");

        // The presenter gets the first chance to handle menu items, such as the close icon set as
        // the Up indicator in createView.
        if (this.presenter.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The presenter is told before the activity finishes. destroyView also ends up here, so
        // both paths notify the presenter.
        this.presenter.finish();
        super.finish();
    }

    @NonNull
    @Override
    public Context getApplicationContextFromView() {
        return getApplicationContext();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void createView() {

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up position shows a close icon, so the action bar's home button acts as a
            // dismiss button.
            actionBar.setHomeAsUpIndicator(R.drawable.ridsso_ic_close_black_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.ridsso_add_account_actionbar_title);
        }

        progressView = (ProgressBar) findViewById(R.id.ridsso_add_account_progress);
        // The spinner starts hidden and is shown only when the presenter calls showProgress.
        hideProgress();

        webView = (WebView) findViewById(R.id.ridsso_add_account_webview);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            // JavaScript and DOM storage are turned on so that authorization pages that rely on
            // script and web storage can run.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // A wide viewport combined with overview mode scales the page to fit the screen width
            // on first load.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webViewClient = createWebViewClient();
            webView.setWebViewClient(webViewClient);
        }

        // The static debugging switch exists only from KitKat on, so older devices skip it. Its
        // value comes from the global configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(RIDSSO.getConfig().isWebContentsDebuggingEnabled());
        }
    }

    @Override
    public void destroyView() {
        finish();
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void startAuthZRequest(@NonNull String uriString) {
        // Requests and responses both load into the same WebView. The presenter chooses which URI
        // to load and when.
        webView.loadUrl(uriString);
    }

    @Override
    public void startAuthZResponse(@NonNull String uriString) {
        webView.loadUrl(uriString);
    }

    @NonNull
    WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (presenter.shouldOverrideUrlLoading(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                presenter.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                presenter.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                presenter.onReceivedError(errorCode, description, failingUrl);
            }
        };
    }

    @NonNull
    @Override
    public Activity getActivity() {
        return this;
    }
}
