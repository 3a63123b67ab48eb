/*
 * Builds JavaScript snippets that reveal or fill elements of the login page, chosen from the
 * receiver string and a JalanAuthContext. Only a receiver containing the login path gets any
 * scripts; any other string yields an empty list. The password-change elements are always revealed
 * there. The one-shot and point elements depend on the context and are hidden on the
 * identification screen.
 */
package net.brisavik.android.auth.infrastructure.extension

import java.text.NumberFormat
import net.brisavik.android.auth.JalanAuthContext

/**
 * ログイン画面に注入する JavaScript 文字列のリストを生成
 *
 * @param authContext 認証設定
 * @param isIdentificationScreen 識別画面かどうか
 * @return JavaScript 文字列のリスト
 */
internal fun String.makeLoginViewScripts(authContext: JalanAuthContext, isIdentificationScreen: Boolean): List<String> {
    val scripts = mutableListOf<String>()

    // Matches the path that getLoginStartUrl builds.
    if (contains("/member/OIDCLogin/")) {
        scripts.add("document.getElementById('jalan_changePassword').style.display = 'block'")
        scripts.add("document.getElementById('jalan_keitaiChangePassword').style.display = 'block'")

        val oneShotUrl = authContext.oneShotUrl
        // The one-shot link needs a non-empty oneShotUrl and stays hidden on the identification
        // screen.
        if (!oneShotUrl.isNullOrEmpty() && !isIdentificationScreen) {
            scripts.add("document.getElementById('jalan_reservationByOneshot').style.display = 'block'")
        }

        val point = authContext.point
        if (!point.isNullOrEmpty() && !isIdentificationScreen) {
            // 数値に変換できない場合は 0 のまま
            var pointNumber = 0
            // Non-numeric text, or a value beyond the Int range, leaves pointNumber at 0, so no point
            // is shown.
            try {
                pointNumber = authContext.point.toString().toInt()
            } catch (e: Exception) { /* Do Nothing */ }

            // Zero or negative points show nothing. For point "12345", the default-locale
            // formatter gives, for example, "12,345" in an English locale.
            if (pointNumber > 0) {
                scripts.add("document.getElementById('jalan_point').style.display = 'block'")
                scripts.add("document.getElementById('jalan_point_number').textContent = '" + NumberFormat.getNumberInstance().format(pointNumber) + "'")
            }
        }

        // Unlike the one-shot link and point checks, this one ignores isIdentificationScreen.
        if (authContext.screenType == JalanAuthContext.SCREEN_TYPE_CONFIRM_RESERVATION) {
            scripts.add("document.getElementById('jalan_oneshotReservation').style.display = 'block'")
        }
    }

    return scripts
}
