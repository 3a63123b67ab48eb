package jp.co.prilelor.ridsso.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import jp.evvetro.android.obfuscated.util.NetworkUtils2;

public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * 接続済みのネットワークがあるかを返す。
     */
    public static boolean available(@NonNull Context context) {
        return NetworkUtils2.isNetworkConnected(context);
    }
}
