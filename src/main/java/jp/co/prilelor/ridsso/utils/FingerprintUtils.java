/*
 * Reports whether fingerprint authentication can be used by checking, in order, the API level, the
 * USE_FINGERPRINT permission, the system service, sensor hardware and at least one enrolled
 * fingerprint, returning false at the first that fails.
 */
package jp.co.prilelor.ridsso.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class FingerprintUtils {

    private FingerprintUtils() {
    }

    /**
     * 指紋認証を利用できるか確認する。
     *
     * @param context コンテキスト
     * @return true:利用できる / false:利用できない
     */
    public static boolean isAvailableFingerprintAuthenticate(@NonNull Context context) {
        // A null context returns false instead of throwing.
        if (context == null) {
            return false;
        }

        // API23未満では利用できないため、falseを返却
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // 未許可は利用できないためfalseを返却
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // Android API23以上
        FingerprintManager fpm =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // 取得できない場合は利用できないためfalseを返却
        if (fpm == null) {
            return false;
        }

        // 指紋センサーなし
        if (!fpm.isHardwareDetected()) {
            return false;
        }

        // 指紋登録なし
        if (!fpm.hasEnrolledFingerprints()) {
            return false;
        }

        // Reached only when every check above has passed.
        return true;
    }
}
