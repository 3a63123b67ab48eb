/*
 * Builds display text for review authors and dates: it maps sex codes and generation numbers to
 * Japanese labels, joins date parts with slashes, and composes the multi-part user name and
 * gallery caption strings. getUserNameLabel and getGalleryCaptionString both call getSexLabel and
 * getAgeLabel, so a change to either label rule shows up in both composed strings. All methods are
 * static and keep no state.
 */
package net.brisavik.android.kankou.util;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 口コミ関連の、文字列処理などをまとめたUtility
 */
public final class ReviewsUtil {
    private ReviewsUtil() { }

    /**
     * 性別情報を表すラベルを取得
     * @param sex 性別文字列 (M/F/null)
     * @return ラベル
     */
    public static String getSexLabel(String sex) {
        // Calling equals on the literal lets a null sex fall through to the empty string. Any
        // other value, including lowercase "m", also yields "".
        if ("M".equals(sex)) {
            return "男性";
        } else if ("F".equals(sex)) {
            return "女性";
        } else {
            return "";
        }
    }

    /**
     * 年代情報を表すラベルを取得する。
     * 20 -> 20代 のように年代文字列を返す。
     * @param generation 年代数字列( 10-60,null,etc.)
     * @return 年代ラベル
     */
    public static String getAgeLabel(String generation) {
        if (generation != null) {
            // Capacity is the input length plus the one appended character, e.g. "20" becomes
            // "20代". A null generation returns null rather than "", so callers that concatenate
            // the result must check it first.
            StringBuilder sb = new StringBuilder(generation.length() + 1);
            sb.append(generation);
            sb.append('代');
            return sb.toString();
        }
        return null;
    }

    /**
     * 日付情報を表すラベルを取得する。
     * 2015/5/20 のように各項目を連結して返す。
     * @param year 年文字列(2000-2100,null)
     * @param month 月文字列(1-12,null)
     * @param day 日文字列(1-31,null)
     * @return 日付ラベル
     */
    public static String getDateLabel(String year, String month, String day) {
        // Each part is optional, and a slash goes only before month and before day. So (null, "5",
        // "20") gives "/5/20", ("2015", null, "20") gives "2015/20", and all nulls give "". The 11
        // is an initial capacity, not a limit.
        StringBuilder sb = new StringBuilder(11);
        if (year != null) {
            sb.append(year);
        }
        if (month != null) {
            sb.append('/');
            sb.append(month);
        }
        if (day != null) {
            sb.append('/');
            sb.append(day);
        }
        return sb.toString();
    }

    /**
     * Dateオブジェクトから日付ラベルを生成する。
     * yyyy/M/d の形でフォーマットする。
     * @param date Dateオブジェクト
     * @return 日付ラベル
     */
    public static String getDateLabel(Date date) {
        // A new formatter is made on each call, using the default time zone and locale. M and d
        // are not zero-padded, so May 20, 2015 becomes "2015/5/20".
        return new SimpleDateFormat("yyyy/M/d").format(date);
    }

    /**
     * 性別、年代、ニックネームから名前ラベルを生成する。
     *
     * @param nickName 投稿者ユーザーの表示名
     * @param generation 年代文字列(10-60,null,etc)
     * @param sex 性別文字列(M/F/null)
     * @return 名前ラベル
     */
    public static SpannableStringBuilder getUserNameLabel(String nickName, String generation, String sex) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // 性別
        String sexLabel = "";
        // A non-empty sex other than M or F appends "" here, so ssb stays empty and no separator
        // is added before the age.
        if (!TextUtils.isEmpty(sex)) {
            sexLabel = getSexLabel(sex);
            ssb.append(sexLabel);
        }

        // 年代
        if (ssb.length() > 0 && !TextUtils.isEmpty(generation)) {
            ssb.append(" / ");
        }
        String ageLabel = "";
        if (!TextUtils.isEmpty(generation)) {
            ageLabel = getAgeLabel(generation);
            ssb.append(ageLabel);
        }

        // ニックネーム
        if (!TextUtils.isEmpty(nickName)) {
            // The nickname is inserted at index 0 after the newline, so it ends up first, on its
            // own line. For example, ("taro", "30", "M") gives "taro\n男性 / 30代", and ("taro",
            // null, null) gives "taro" with no newline.
            if (ssb.length() > 0) {
                // ラベル描画上、ニックネームは改行をいれる
                ssb.insert(0, "\n");
            }
            ssb.insert(0, nickName);
        }

        // The result is returned as a SpannableStringBuilder so that callers can still add spans
        // to it.
        return ssb;
    }

    /**
     * ギャラリーのキャプション文字列を取得する。
     * 引数の項目を含む文字列を生成する。
     *
     * @param userName ユーザー名
     * @param sex 性別文字列(M/F/null)
     * @param generation 年代文字列
     * @param visitedTime 訪問時期
     * @param comment コメント文字列
     * @return キャプション文字列
     */
    public static String getGalleryCaptionString(String userName, String sex, String generation, String visitedTime, String comment) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(userName)) {
            // A full-width space separates the user name from the labels that follow.
            sb.append(userName).append('　');
        }

        if (!TextUtils.isEmpty(sex)) {
            sb.append(getSexLabel(sex));
        }

        if (!TextUtils.isEmpty(generation)) {
            // The slash depends on the mapped label, not on the raw sex value. So sex "X" with
            // generation "20" gives "20代" with no leading slash.
            if (!TextUtils.isEmpty(getSexLabel(sex))) {
                sb.append('/');
            }
            sb.append(getAgeLabel(generation));
        }
        sb.append(' ');

        if (!TextUtils.isEmpty(visitedTime)) {
            sb.append("行った時期:").append(visitedTime);
        }

        if (!TextUtils.isEmpty(comment)) {
            sb.append('\n').append(comment);
        }

        return sb.toString();
    }
}
