package jp.co.prilelor.ridsso.utils;

import android.content.Context;
import android.support.annotation.NonNull;

public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * 接続済みのネットワークがあるかを返す。
     */
    public static boolean available(@NonNull Context context) {
        return jp.evvetro.android.obfuscated.util.NetworkUtils.isNetworkConnected(context);
    }
}
