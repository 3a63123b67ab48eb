package jp.co.velravik.rs1.androidlib.commons;

import android.content.Context;

/**
 * 画面表示のユーティリティです。
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * dip をピクセルに変換します。
     *
     * @param context {@link Context}
     * @param dip dip 値
     * @return ピクセル値(四捨五入)
     */
    public static int dipToPx(final Context context, final int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
