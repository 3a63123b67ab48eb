/*
 * Hosts a WebView that loads the URL given to newInstance and reports page loading and offline
 * failures to the activity-scoped LoginViewModel. onCreateView inflates the binding, configures
 * the WebView and its client, then loads the URL. The client sets isLoading on page start and
 * finish, and calls showAlertDialog on errors while offline. onBackPressed reads the binding, so
 * it needs onCreateView to have run first.
 */
package net.brisavik.android.auth.presentation.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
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

import net.brisavik.android.auth.databinding.JalanAuthFragmentWebViewBinding
import net.brisavik.android.auth.presentation.dialog.AlertDialogFragment
import net.brisavik.android.auth.presentation.listener.OnBackPressedListener
import net.brisavik.android.auth.presentation.login.ErrorDialogDetails
import net.brisavik.android.auth.presentation.vm.LoginViewModel

import calvizo.core.util.ApplicationUtil

class WebViewFragment : Fragment(), OnBackPressedListener {

    /**
     * Fetched through the activity's ViewModelProviders, so this fragment shares one
     * LoginViewModel with the other fragments of the same activity; lazy delays the lookup until
     * requireActivity can succeed.
     */
    private val loginViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
    }
    private lateinit var binding: JalanAuthFragmentWebViewBinding
    private val TAG = "dialog_tag"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = JalanAuthFragmentWebViewBinding.inflate(inflater, container, false).apply {
            // Setting lifecycleOwner lets LiveData bound in the layout, such as isLoading, update
            // the views while this fragment is active.
            lifecycleOwner = this@WebViewFragment
            viewModel = loginViewModel

            webView.isFocusableInTouchMode = true
            webView.requestFocus()

            // ズームを有効にする && ズームコントロールに布引アイコンを表示
            webView.settings.setSupportZoom(true)
            // The cache is skipped, so each page load goes to the network and fails when offline
            // instead of showing a stored copy.
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.builtInZoomControls = true
            // JavaScriptを許可
            webView.settings.javaScriptEnabled = true
            // WebView内のコンテンツが画面の幅になるようにする
            webView.settings.useWideViewPort = true
            // web ページをデフォルトで縮小表示にする
            webView.settings.loadWithOverviewMode = true
            //JavaScriptのDOMStrageAPIを使用する
            webView.settings.domStorageEnabled = true
            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    loginViewModel.isLoading.value = true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    loginViewModel.isLoading.value = false
                }

                // The dialog appears only when the main page fails and the device reports no
                // connection; subresource failures, or any failure while online, are ignored.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    if (request?.isForMainFrame == true && !ApplicationUtil.isNetworkConnected(activity)) {
                        showAlertDialog(ErrorDialogDetails.NETWORK_ERROR)
                    }
                }

                // This older overload carries no request, so it cannot tell main-frame from
                // subresource failures and shows the dialog for any error while offline.
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    if (!ApplicationUtil.isNetworkConnected(activity)) {
                        showAlertDialog(ErrorDialogDetails.NETWORK_ERROR)
                    }
                }
            }
            // Without a URL argument nothing is loaded.
            arguments?.getString(ARGUMENT_KEY_URL)?.let { url ->
                webView.loadUrl(url)
            }
        }

        return binding.root
    }

    /**
     * A null detail shows nothing. Inside apply, dismiss resolves to the new dialog fragment, and
     * OK closes it only for NETWORK_ERROR; for other details OK does nothing here.
     */
    private fun showAlertDialog(errorDialogDetail: ErrorDialogDetails?) {
        errorDialogDetail?.let {
            val alertDialog = AlertDialogFragment.newInstance(it.title, it.message, it.positiveText, it.negativeText).apply {
                setListener(object : AlertDialogFragment.DialogEventListener {
                    override fun onResultDismiss() {
                    }

                    override fun onResultCancel() {
                    }

                    override fun onResultOk() {
                        when (errorDialogDetail) {
                            ErrorDialogDetails.NETWORK_ERROR -> {
                                dismiss()
                            }
                            else -> {
                            }
                        }
                    }

                })
            }
            alertDialog.show(fragmentManager, TAG)

        }
    }

    companion object {
        private const val ARGUMENT_KEY_URL = "URL"
        /**
         * The URL travels in the arguments bundle, so it is still there if the system recreates
         * the fragment.
         */
        fun newInstance(url: String): WebViewFragment {
            val fragment = WebViewFragment().apply {
                val bundle = Bundle().apply {
                    putString(ARGUMENT_KEY_URL, url)
                }
                arguments = bundle
            }
            return fragment
        }
    }

    /**
     * Walks back through the WebView's own history first, and pops the fragment back stack only
     * when there is no earlier page.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            fragmentManager?.popBackStack()
        }
    }

}
