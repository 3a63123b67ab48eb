/*
 * Runs an OIDC login inside a WebView and hands the resulting authorization code to
 * LoginViewModel. onCreate subscribes to the view model's web commands and error codes.
 * onCreateView configures the WebView and installs a client that passes each navigation first to
 * the login flow and then to the view model's interrupt check. The flow drives the WebView through
 * the owner's loadUrl and reports success or failure back through the owner. WebView state is
 * saved on pause and in the instance bundle, and restored in onActivityCreated so the flow is not
 * restarted; errors appear as AlertDialogFragment dialogs.
 */
package net.brisavik.android.auth.presentation.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import jp.co.prilelor.ridsso.view.clientflow.RSONonSSOOIDCLoginFlow

import net.brisavik.android.auth.JalanAuth
import net.brisavik.android.auth.JalanAuthContext
import net.brisavik.android.auth.R
import net.brisavik.android.auth.databinding.JalanAuthFragmentLoginBinding
import net.brisavik.android.auth.infrastructure.extension.makeLoginViewScripts
import net.brisavik.android.auth.presentation.dialog.AlertDialogFragment
import net.brisavik.android.auth.presentation.listener.OnBackPressedListener
import net.brisavik.android.auth.presentation.login.ErrorDialogDetails
import net.brisavik.android.auth.presentation.model.LoginViewCommand
import net.brisavik.android.auth.presentation.vm.LoginViewModel
import net.brisavik.android.auth.util.AnalyticsUtils

import calvizo.core.util.ApplicationUtil

class LoginFragment : Fragment(), OnBackPressedListener {
    private val TAG = "dialog_tag"

    /**
     * WebView state captured in onPause. It outlives the view, so onActivityCreated prefers it
     * over savedInstanceState when the same fragment instance rebuilds its view.
     */
    private var webViewBundle: Bundle? = null

    /**
     * Scoped to the activity, so the instance is shared with anything else in that activity;
     * requireActivity means it must first be read after the fragment is attached.
     */
    private val loginViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
    }

    private val loginFlowOwner: RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner by lazy {
        object : RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner {
            override fun getApplicationContext(): Context {
                return requireActivity().applicationContext
            }

            /**
             * Uses binding, so the flow may only call this after onCreateView has assigned it.
             */
            override fun loadUrl(url: String) {
                binding.webView.loadUrl(url)
            }

            /**
             * Only the code and code verifier are forwarded to startJalanAccess.
             */
            override fun onSucceeded(code: String, codeVerifier: String, state: String, redirectUri: Uri) {
                loginViewModel.startJalanAccess(requireContext(), code, codeVerifier)
            }

            /**
             * Every failure, whatever its code or message, is shown as the OTHER dialog.
             */
            override fun onFail(code: Int, message: String?) {
                showAlertDialog(ErrorDialogDetails.OTHER)
            }
        }
    }

    /**
     * Passing loginFlowOwner here forces the lazy owner to be created at construction time; that
     * is harmless because its methods touch the activity and binding only when called.
     */
    private val loginFlow = RSONonSSOOIDCLoginFlow(loginFlowOwner)

    private lateinit var binding: JalanAuthFragmentLoginBinding

    companion object {
        fun newInstance() = LoginFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observed with the fragment, not its view, as lifecycle owner, so the subscription
        // survives view recreation; a null command does nothing.
        loginViewModel.webCommand.observe(this, Observer {
            when (it) {
                is LoginViewCommand.OpenBrowser -> openBrowser(it.url)
                is LoginViewCommand.Register -> {
                    // The registration URL is the configured base URL plus a resource path, with
                    // the auth context's vid added by AnalyticsUtils; it opens in an external
                    // browser.
                    openBrowser(AnalyticsUtils.addParameterAnalytics(
                            JalanAuth.config.baseUrl + getString(R.string.jalan_auth_register_member_url),
                            loginViewModel.authContext.vid))
                }
                null -> {}
            }
        })

        // showAlertDialog ignores null, so a null error code shows nothing.
        loginViewModel.errorCode.observe(this, Observer {
            showAlertDialog(it)
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = JalanAuthFragmentLoginBinding.inflate(inflater, container, false).also {
            with(it) {
                // Lets data-binding expressions that read LiveData, such as isLoading, update with
                // this fragment's lifecycle.
                lifecycleOwner = this@LoginFragment
                viewModel = loginViewModel

                // Lets the WebView take focus on touch so the page's input fields can receive
                // keyboard input.
                webView.isFocusableInTouchMode = true
                webView.requestFocus()
                webView.settings.apply {
                    setSupportZoom(true)
                    // Each page is fetched from the network rather than the cache.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    builtInZoomControls = true
                    // Required because onPageFinished injects scripts with evaluateJavascript.
                    javaScriptEnabled = true
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    domStorageEnabled = true
                }
                webView.webViewClient = createWebViewClient(
                        authContext = loginViewModel.authContext,
                        loginFlow = loginFlow
                )
            }
        }
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The in-memory bundle is tried first, then the saved state. Only a fresh start runs
        // startLoginFlow, which resets the login state.
        if (webViewBundle != null) {
            binding.webView.restoreState(webViewBundle!!)
        } else if (savedInstanceState != null) {
            binding.webView.restoreState(savedInstanceState)
        } else {
            startLoginFlow()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the WebView's history survive process death and configuration changes.
        binding.webView.saveState(outState)
    }

    override fun onPause() {
        // Captured before WebView.onPause so the state is saved while the page is still active.
        webViewBundle = Bundle().also {
            binding.webView.saveState(it)
        }
        binding.webView.onPause()
        super.onPause()
    }

    override fun onBackPressed() {
        // Back walks the WebView history first; only at its first page does it finish the host
        // activity.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            activity?.finish()
        }
    }

    private fun createWebViewClient(authContext: JalanAuthContext, loginFlow: RSONonSSOOIDCLoginFlow) =
            object : WebViewClient() {
                // Both overloads share the same logic so handling does not depend on which one the
                // platform calls. Returning true stops the WebView from loading the URL; otherwise
                // the default handling applies.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    return if (isLoginStarted(url)) true
                    else if (loginViewModel.interruptWebAction(url, authContext)) true
                    else super.shouldOverrideUrlLoading(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return if (isLoginStarted(url)) true
                    else if (loginViewModel.interruptWebAction(url, authContext)) true
                    else super.shouldOverrideUrlLoading(view, url)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // Set on every page start and cleared in onPageFinished, which drives the
                    // loading indicator through the binding.
                    loginViewModel.isLoading.value = true
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    if (url != null) {
                        // The identification screen is detected by the page title containing a
                        // string resource; a null title counts as not matching.
                        val isIdentificationScreen = view.title?.contains(view.context.getString(R.string.jalan_auth_identification_screen)) == true
                        // The script list is built from the URL, the auth context and the screen
                        // flag; each script runs in order and its result is discarded.
                        val rawScripts = url.makeLoginViewScripts(authContext, isIdentificationScreen)
                        for (rawJavaScript in rawScripts) {
                            view.evaluateJavascript(rawJavaScript, null)
                        }
                    }

                    loginViewModel.isLoading.value = false
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Load errors are reported only when the device has no network connection; any
                    // other load error produces no action here.
                    if (!ApplicationUtil.isNetworkConnected(activity)) {
                        loginViewModel.handleNetworkError()
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    if (!ApplicationUtil.isNetworkConnected(activity)) {
                        loginViewModel.handleNetworkError()
                    }
                }

                // A URL that is empty or contains one of the listed paths is never given to the
                // flow. For example, a URL containing /member/memRegist returns false here and
                // goes on to the view model check, while any other URL is overridden exactly when
                // the flow says so.
                private fun isLoginStarted(url: String): Boolean {
                    if (url.isEmpty()
                            || url.contains("/member/memRegist")
                            || url.contains("/ji/pc/jit1001.do?fn=fn_chgPass")
                            || url.contains("/ji/pc/jit1001.do?fn=fn_mwLogin")
                            || url.contains("/jalan/doc/yadokiyaku")) {
                        return false
                    }

                    return loginFlow.shouldOverrideUrlLoading(url)
                }
            }

    /**
     * The login state is reset before the start URL is handed to the flow; the flow's return value
     * is ignored here.
     */
    private fun startLoginFlow() {
        val loginStartUrl = loginViewModel.getLoginStartUrl()

        loginFlow.initLoginState()
        loginFlow.shouldOverrideUrlLoading(loginStartUrl)
    }

    internal fun openBrowser(url: String) {
        try {
            // ACTION_VIEW opens the URL in whatever app handles it, usually a browser.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // 何もしない
        }
    }

    private fun openWebView(url: String) {
        fragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(
                        R.anim.auth_slide_in_top,
                        R.anim.auth_slide_out_bottom,
                        R.anim.auth_slide_in_top,
                        R.anim.auth_slide_out_bottom)
                ?.replace(R.id.fragment_container, WebViewFragment.newInstance(url))
                ?.addToBackStack(null)
                ?.commitAllowingStateLoss()
    }

    /**
     * Does nothing for a null detail. The dialog's title, message and button texts all come from
     * the detail.
     */
    internal fun showAlertDialog(errorDialogDetail: ErrorDialogDetails?) = errorDialogDetail?.let {
        val fragment = AlertDialogFragment.newInstance(
                title = errorDialogDetail.title,
                message = errorDialogDetail.message,
                positiveText = errorDialogDetail.positiveText,
                negativeText = errorDialogDetail.negativeText)
        fragment.setListener(object : AlertDialogFragment.DialogEventListener {
            override fun onResultOk() {
                // OK on a network error only closes the dialog and keeps the login screen; OK on
                // any other error finishes the activity, after first opening the member URL in a
                // browser for CAP_ONLY_MEMBER.
                if (errorDialogDetail == ErrorDialogDetails.NETWORK_ERROR) {
                    fragment.dismiss()
                } else {
                    if (errorDialogDetail == ErrorDialogDetails.CAP_ONLY_MEMBER) {
                        val url = getString(R.string.jalan_auth_cap_only_member_url)
                        openBrowser(url)
                    }
                    activity?.finish()
                }
            }

            // Cancel and dismiss finish the activity for every error type.
            override fun onResultCancel() {
                activity?.finish()
            }

            override fun onResultDismiss() {
                activity?.finish()
            }
        })
        // TAG is the fragment tag under which the dialog is added.
        fragment.show(fragmentManager, TAG)
    }
}
