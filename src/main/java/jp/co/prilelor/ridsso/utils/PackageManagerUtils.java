/*
 * Computes a SHA-256 fingerprint of an installed package's signing certificate as uppercase hex.
 * getCertificateHash reads the signatures through PackageManager, toDigest hashes the single
 * certificate's bytes and toHex formats them. Each step passes null along, so any failure ends in
 * a null result.
 */
package jp.co.prilelor.ridsso.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageManagerUtils {

    private PackageManagerUtils() {
    }

    /**
     * パッケージ証明書のHASH値を返す.
     * 署名証明書が複数存在する場合はnullを返す
     *
     * @param context コンテキスト
     * @param pkgName パッケージ名
     * @return 証明書のHASH値（16進表記）
     */
    @Nullable
    public static String getCertificateHash(@NonNull Context context, @NonNull String pkgName) {
        try {
            if (context == null || TextUtils.isEmpty(pkgName)) {
                return null;
            }
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }

            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null || packageInfo.signatures == null) {
                return null;
            }
            // A package with more than one signature, or none, yields null rather than an
            // ambiguous hash.
            if (packageInfo.signatures.length != 1) {
                return null;
            }

            // toDigest returns null only if SHA-256 is unavailable, and toHex then returns null as
            // well.
            return toHex(toDigest(packageInfo.signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static byte[] toDigest(byte[] source) {
        if (source == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(source);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String toHex(byte[] source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : source) {
            // Two uppercase hex digits per byte, so a 32-byte SHA-256 digest gives 64 characters
            // and byte 0x0A becomes "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
