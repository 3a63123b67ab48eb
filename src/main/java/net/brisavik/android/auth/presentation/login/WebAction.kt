/*
 * Classifies a URL from the login web flow into an InterruptAction by substring matching, and for
 * two kinds of link also notifies the LoginViewModel while classifying.
 */
package net.brisavik.android.auth.presentation.login

import net.brisavik.android.auth.presentation.vm.LoginViewModel

class WebAction constructor(viewModel: LoginViewModel) {

    private val loginViewModel = viewModel

    fun interruptAction(url: String): InterruptAction {
        return when {
            url.contains("cmn.rewards.company.example/terms/terms") -> InterruptAction.OPEN_BROWSER_WITH_ANALYTICS
            url.contains("cmn.rewards.company.example/policy/privacy") -> InterruptAction.OPEN_BROWSER_WITH_ANALYTICS
            url.contains("cmn.rewards.company.example/pontaweb/terms/term") -> InterruptAction.OPEN_BROWSER_WITH_ANALYTICS
            url.contains("/jalan/doc/yadokiyaku") -> InterruptAction.OPEN_BROWSER_WITH_ANALYTICS
            url.contains("/jalan/doc/howto/03yoyaku") -> InterruptAction.OPEN_BROWSER_WITH_ANALYTICS

            /**
             * 外部ブラウザで開く
             */
            url.contains("/ji/pc/jit1001.do?fn=fn_chgPass") -> {
                // The callback runs during classification itself, so classifying the same URL
                // twice reports the click twice.
                loginViewModel.callbackWebViewLinkClicked(1)
                InterruptAction.OPEN_BROWSER_WITH_ANALYTICS
            }
            url.contains("/ji/pc/jit1001.do?fn=fn_mwLogin") -> InterruptAction.OPEN_BROWSER_WITH_ANALYTICS

            url.contains("/member/inCompLogin") -> InterruptAction.OPEN_BROWSER
            url.contains("/member/inCompLogin") -> InterruptAction.OPEN_BROWSER
            url.contains("/member/memRegist") -> InterruptAction.REGISTER


            url.contains("jalan://oidc/reservation_by_oneshot") -> {
                loginViewModel.callbackWebViewLinkClicked(2)
                InterruptAction.ONE_SHOT
            }
            url.contains("/member/OIDCLogin/doAuth") -> InterruptAction.NOTHING
            url.contains("gate.rewards.company.example") -> InterruptAction.NOTHING
            url.contains("rewards.company.example/member") -> InterruptAction.NOTHING


            url.contains("rewards.company.example") -> InterruptAction.OPEN_BROWSER
            url.contains("www.company.example") -> InterruptAction.OPEN_BROWSER
            else -> InterruptAction.NOTHING
        }
    }

    /**
     * NOTHING is both the explicit result for the authentication pages and the fallback for
     * unmatched URLs.
     */
    enum class InterruptAction {
        NOTHING, REGISTER, ONE_SHOT, OPEN_BROWSER, OPEN_BROWSER_WITH_ANALYTICS
    }
}
