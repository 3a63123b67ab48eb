/*
 * Sends screen-view reports to the Adobe Mobile analytics library for several kinds of screen.
 * init passes the library a context and turns its debug logging off. Each trackState method builds
 * a new SiteCatalyst for the given page, copies its arguments into that object's fields, and calls
 * trackState on it once. The only state the class keeps is its static text constants.
 */
package net.brisavik.android.kankou.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.mobile.Config;

public final class SiteCatalystUtil {

    // 旅程種別に対応するパラメータ. (旅行記・旅の計画)
    private static final String REQUEST_VALUE_PLAN_TYPE_TEXT = "旅の計画";
    private static final String REQUEST_VALUE_REPO_TYPE_TEXT = "旅行記";

    /* 初期化処理. */
    public static void init(Context context) {
        Config.setContext(context);                                                                 // 利用コンテキストを保持する

    	// デバッグログ出力の設定
        Config.setDebugLogging(false);
    }

    /* [ 一覧画面向け処理 ] */
    public static void trackStateSpotEventList(Context context, SiteCatalystPage page
            , String largeAreaCode, boolean isRyoteiDetailButtonRequired
            )  {

        SiteCatalyst catalyst = new SiteCatalyst(context, page);

        if (!TextUtils.isEmpty(largeAreaCode)) {
            catalyst.areaCode = largeAreaCode;
        }
        if (isRyoteiDetailButtonRequired) {
            // Sends the raw code "2" itself, not the text that trackStateRyoteiPage maps it to.
            // When no detail button is required, ryoteiType is left unset.
            catalyst.ryoteiType = Integer.toString(2);
        }

        catalyst.trackState();
    }

    /* [ 旅行記画面向け処理 ] */
    public static void trackStateRyoteiPage(Context context, SiteCatalystPage page
            , String ryoteiType
            , String ryoteiId
    )  {


        SiteCatalyst catalyst = new SiteCatalyst(context, page);

        if (!TextUtils.isEmpty(ryoteiType)) {
            // Maps "1" to the plan text and "2" to the travelogue text. Any other non-empty value,
            // for example "3", leaves ryoteiType unset.
            if (Integer.toString(1).equals(ryoteiType)) {
                catalyst.ryoteiType = REQUEST_VALUE_PLAN_TYPE_TEXT;
            } else if (Integer.toString(2).equals(ryoteiType)) {
                catalyst.ryoteiType = REQUEST_VALUE_REPO_TYPE_TEXT;
            }
        }
        if (!TextUtils.isEmpty(ryoteiId)) {
            catalyst.ryoteiId = ryoteiId;
        }
        catalyst.trackState();
    }

    // [ クーポン画面向け処理 ]
    public static void trackStateCouponPage(Context context, SiteCatalystPage page
            , String largeAreaCode
            , String spotCategoryKeyword, String spotId
            )  {
        SiteCatalyst catalyst = new SiteCatalyst(context, page);

        if (!TextUtils.isEmpty(largeAreaCode)) {
            catalyst.areaCode = largeAreaCode;
        }
        if (!TextUtils.isEmpty(spotCategoryKeyword)) {
            catalyst. spotCategoryKeyword = spotCategoryKeyword;
        }
            if (!TextUtils.isEmpty(spotId)) {
            catalyst.spotId = spotId;
        }

        catalyst.trackState();
    }

    /* [ 入込画面向け処理　ホテル詳細遷移 ] */
    /*  レポート送信パラメータ
        スポットID
     */
    public static void trackStateSpotEventHotelDetailPage(Context context, SiteCatalystPage page
            ,String spotId
    )  {

        SiteCatalyst catalyst = new SiteCatalyst(context, page);

        // This method has no emptiness check, so a null or empty spotId is assigned as it is.
        catalyst.spotId = spotId;

        catalyst.trackState();
    }

}
