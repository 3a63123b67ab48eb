/*
 * Builds SimpleAlertDialogFragment error dialogs for three cases: a server response body, an HTTP
 * failure, or no network. Each dialog gets either text collected from the response or a string
 * resource. The class holds no state, cannot be instantiated, and exposes only static factories.
 */
package net.brisavik.android.kankou.fragment;

import android.text.TextUtils;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;

import retrofit.RetrofitError;

public class RSimpleErrorDialogFragment {

    private RSimpleErrorDialogFragment() {
    }

    /**
     * SimpleAlertDialogFragmentファクトリメソッド。
     *
     * @param rrBody       レスポンスボディ
     * @param defaultResId レスポンスボディが無でデフォルトメッセージを指定する場合
     * @return DialogFragment。
     */
    public static SimpleAlertDialogFragment newInstance(JalanRestClient.RyoteiResults rrBody, int defaultResId) {

        // The top-level message comes first, followed by each non-empty error message, separated
        // by newlines. For example, message "A" with errors "B", "" and "C" gives "A\nB\nC". A
        // null body, or one with nothing but empty messages, yields an empty string passed
        // together with defaultResId.
        StringBuilder messageBuilder = new StringBuilder();

        if (rrBody != null) {

            if (!TextUtils.isEmpty(rrBody.message)) {
                messageBuilder.append(rrBody.message);
            }

            if (rrBody.errors != null) {
                for (JalanRestClient.RyoteiResults.Error error : rrBody.errors) {
                    if (!TextUtils.isEmpty(error.message)) {
                        // Avoids a leading newline when the top-level message is empty, so errors
                        // "B" and "C" alone give "B\nC".
                        if (messageBuilder.length() > 0) {
                            messageBuilder.append("\n");
                        }
                        messageBuilder.append(error.message);
                    }
                }
            }
        }

        return SimpleAlertDialogFragment.newInstance(messageBuilder.toString(), defaultResId);
    }

    public static SimpleAlertDialogFragment newInstanceForServiceUnavailable(RetrofitError error, int defaultResId) {

        // Only a failure that carries a response with status 503 selects error_jws_unavailable. A
        // null error, a failure without a response, or any other status uses defaultResId.
        boolean is503 = error != null && error.getResponse() != null && error.getResponse().getStatus() == 503;

        return SimpleAlertDialogFragment.newInstance(is503 ? R.string.error_jws_unavailable : defaultResId);
    }

    public static SimpleAlertDialogFragment newInstanceForNetworkNotAvailable() {
        return SimpleAlertDialogFragment.newInstance(R.string.error_network_not_available);
    }
}
