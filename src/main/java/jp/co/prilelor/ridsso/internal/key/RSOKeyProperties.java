/*
 * Names shared by the generator and the repository, so that both address the same single keystore
 * entry.
 */
package jp.co.prilelor.ridsso.internal.key;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * 暗号鍵ペアのプロパティ
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOKeyProperties {

    static final String KEY_STORE_TYPE = "AndroidKeyStore";
    static final String KEY_ALGORITHM = "RSA";
    static final String KEY_ALIAS = "ridssokeypair";
}
