/*
 * Fixed dialog texts for each error kind, each holding an errorCode string, an optional title, a
 * message and button labels. UNAVAILABLE, OTHER and NETWORK_ERROR all have an empty errorCode, so
 * a lookup by code cannot tell these three apart.
 */
package net.brisavik.android.auth.presentation.login

enum class ErrorDialogDetails(val errorCode: String, val title: String?, val message: String, val positiveText: String?, val negativeText: String?){
    UNAVAILABLE(
        errorCode = "",
        title = null,
        message = "サーバは一時的な過負荷かサーバのメンテナンスの為現在リクエストを扱うことができません。",
        positiveText = "OK",
        negativeText = null
    ),
    /**
     * The only constant with a negativeText, offering a yes or no choice rather than a single OK.
     */
    CAP_ONLY_MEMBER(
        errorCode = "cap_only_member",
        title = null,
        message = "リクルートID（旧じゃらん×ホットペッパーID）に登録済みの方へ、\nじゃらんをご利用になるには、\nWEBサイトで会員情報の追加をしていただく必要があります\n\nWEBサイトでログインし追加登録を行いますか？",
        positiveText = "はい",
        negativeText = "いいえ"
    ),

    INVALID_CLIENT(
        errorCode = "invalid_client",
        title = null,
        message = "ログインに失敗しました。\n会員ID・パスワードを確認の上\n再度お試しください。",
        positiveText = "OK",
        negativeText = null
    ),

    CAP_STOPPED_ERROR(
        errorCode = "cap_stopped_error",
        title = null,
        message = "現在利用停止中です。",
        positiveText = "OK",
        negativeText = null
    ),

    OTHER(
        errorCode = "",
        title = null,
        message = "情報を取得できませんでした。しばらくたってからやり直してください。",
        positiveText = "OK",
        negativeText = null
    ),

    /**
     * WebViewでのネットワークエラー
     */
    NETWORK_ERROR(
        errorCode = "",
        title = null,
        message = "ネットワークに接続されていません。じゃらんnetにはネットワーク接続が必要です。",
        positiveText = "OK",
        negativeText = null
    )
}
