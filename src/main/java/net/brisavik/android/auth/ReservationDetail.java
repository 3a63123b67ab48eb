package net.brisavik.android.auth;

import java.util.ArrayList;

/**
 * 予約詳細クラス
 */
public final class ReservationDetail {

    /** 宿名 */
    public String hotelName;

    /** 利用プラン名 */
    public String planName;

    /** 部屋タイプ名 */
    public String roomTypeName;

    /** 宿泊メモ */
    public String requestContents;

    /** 到着予定時刻日時 */
    public String reservationTime;

    /** 宿からの質問 */
    public String questContents;

    /** 返信御礼 */
    public String repayContents;

    /** キャンセル条件・キャンセル料について：キャンセル規定説明 */
    public String cancelKgn1;

    /** キャンセル条件・キャンセル料について：宿泊しない場合の説明 */
    public String cancelNyo1;

    /** キャンセル条件・キャンセル料について：キャンセル規定説明 */
    public String cancelKgn2;

    /** キャンセル条件・キャンセル料について：宿泊しない場合の説明 */
    public String cancelNyo2;

    /** キャンセル条件・キャンセル料について：キャンセル料 */
    public String cancelFee;

    /** キャンセル条件・キャンセル料について：キャンセル規定説明 */
    public String cancelKgn3;

    /** キャンセル条件・キャンセル料について：宿泊しない場合の説明 */
    public String cancelNyo3;

    /** キャンセル条件・キャンセル料について：予約日 */
    public String cancelKgn4;

    /** キャンセル条件・キャンセル料について：宿泊日 */
    public String cancelNyo4;

    /** キャンセル条件・キャンセル料について：キャンセル規定説明 */
    public String cancelKgn5;

    /** キャンセル条件・キャンセル料について：宿泊しない場合の説明 */
    public String cancelNyo5;

    /** キャンセル条件・キャンセル料について：注釈 */
    public String cancelMemo;

    /** 予約変更OK期限ラベル */
    public String reservationChangeEndLabel;

    /** 予約キャンセルOK期限ラベル */
    public String reservationCanEndLabel;

    /** 郵便番号 */
    public String postCode;

    /** 住所 */
    public String address;

    /** 宿電話番号 */
    public String phone;

    /** チェックイン日(YYYY-MM-DD) */
    public String checkinDate;

    /** 宿泊数 */
    public int stayCount;

    /** 宿泊時間 */
    public String stayTime;

    /** 部屋数 */
    public int roomCount;

    /** 合計 */
    public String totalPrice;

    /** 決済フラグ */
    public String settleFlg;

    /** マイクーポン利用(クーポン名) */
    public String useCouponName;

    /** マイクーポン利用(利用料金) */
    public String useCouponPrice;

    /** ポイント情報ページURL */
    public String pointInfoPageUrl;

    /** ギフトポイント利用(使用ポイント数) */
    public String usePoint;

    /** じゃらんポイント利用(使用ポイント数) */
    public String realUsePoint;

    /** 支払い金額 */
    public String payReal;

    /** 注意事項・料金について */
    public String priceMemo;

    /** 利用プラン詳細 */
    public ArrayList<StayPrice> stayPriceList = new ArrayList<StayPrice>();

    /** チェックイン時間(hh:mm) */
    public String checkinTime;

    /** チェックアウト時間(hh:mm) */
    public String checkoutTime;

    /** サービス区分 */
    public String service;

    /** サービス料 */
    public String serviceCharge;

    /** サービス料率 */
    public int serviceRate;

    /** 入金 */
    public String deposit;

    /** 入金方法コード */
    public String depositMethod;

    /** 入金方法 */
    public String depositValue;

    /** 確定期限 */
    public String depositConfirm;

    /** 入金期限の説明 */
    public String depositTerm;

    /** 入金先 */
    public String depositTo;

    /** 郵便振替 名義：通信欄 */
    public String depositYeb;

    /** ゆうゆう窓口 収納機関番号：お客様番号 */
    public String depositOt;

    /** 電信扱い 金融機関：支店名 */
    public String depositSv;

    /** 銀行振込 金融機関：支店名 */
    public String depositGw;

    /** 予約番号 */
    public String reservationNo;

    /** チェックイン時間から */
    public String jknFrom;

    /** チェックイン時間まで */
    public String jknTo;

    /** 予約外利用フラグ */
    public String reservationOutFlg;

    /** サービス区分 */
    public String serviceDv;

    /** 宿泊パンフレット発送フラグ */
    public String pamphFlg;

    /** 料金優待店舗フラグ　Y：あり　それ以外：なし */
    public String contractPlanFlg;

    /** 閉店予約プラン対象店舗フラグ　Y：あり　それ以外：なし */
    public String closedPlanFlg;

    /** JCS閉店予約プラン対象店舗フラグ　Y：あり　それ以外：なし */
    public String jcsClosedPlanFlg;

    /** 共通コンポ獲得ポイント */
    public Integer commonGetPoint;

    /** 合計獲得ポイント */
    public Integer totalGetPoint;

    /** 合計獲得スコア */
    public Integer totalGetScore;

    /** サステナブルホテルポイントキャンペーン適用フラグ */
    public String stgpFeasibilityFlg;

    /** サステナブルホテルポイント獲得ポイント */
    public Integer stgpGetPoint;

    /** ステージ名 */
    public String memberStageName;

    /** ステージコード */
    public String memberStageCd;

    /** ポイントルール規定情報ページURL */
    public String scoreInfoPageUrl;

    /** 還元率基準値 */
    public String defaultPointRate;

    /** ポイントキャンペーン適用フラグ */
    public String pointCampaignFlg;

    /** 対象キャンペーン割合 */
    public String pointCampaignRate;

    /** 共通コンポ獲得ポイント（ポイントキャンペーン獲得ポイントを除く） */
    public Integer commonCmpGetPoint;

    /** 共通コンポ獲得ポイント（ポイントキャンペーン獲得ポイントを除く）のアイコン */
    public String pointIconKbn;

    /** サステナブルホテルポイント還元率 */
    public String stgpPointRate;

    /** 朝食会場コード */
    public int breakfastPlaceCode;

    /** 昼食会場コード */
    public int lunchPlaceCode;

    /** 夕食会場コード */
    public int dinnerPlaceCode;

    /** 夕朝分離フラグ */
    public int mealType;

    /** 対象店舗コスト */
    public Integer restCommonGetPoint;

    /** 上限ポイント */
    public Integer limitedGetPoint;

    /** tripAI LP URL */
    public String tripAiLpUrl;

    /** tripAI LINE WebChat URL */
    public String tripAiWebChatUrl;

}
