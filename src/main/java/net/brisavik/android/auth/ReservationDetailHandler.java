/*
 * Parses the SAX event stream of a reservation-detail XML response into one of three result
 * objects: a domestic ReservationDetail, an overseas KaigaiReservationDetail or an
 * EanReservationDetail. The constructor flags choose which one. startElement creates the result
 * object when Results opens, and creates a fresh entry when a price, people-count or request list
 * opens. characters gathers text, and endElement trims it and stores it in the field named by the
 * closing tag. When a list closes, endElement appends its entry to the parent and clears the
 * holder; Error blocks fill the error code and message in any mode.
 */
package net.brisavik.android.auth;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;

/**
 * 予約詳細API (uw/uwa1000/xauth/rsvdetail.do)
 * のクエリレスポンスXML解析用ハンドラ
 * <p/>
 * 予約詳細APIにパラメータ[rsv_out_flg]を渡すと
 * このクラスのインスタンスがXMLの解析をおこない、
 * フィールド[mReservation]に結果を保持します。
 */
public final class ReservationDetailHandler extends AuthHandler {

    /**
     * Text that selects overseas parsing when passed as reservationOutFlg. startElement also
     * compares the EAN flag with this constant, which behaves like EAN_FLAG_ON because both hold
     * "1".
     */
    public static final String OUT_FLAG_ON = "1";
    /**
     * Text a caller passes as eanReservationFlg to make startElement take the EAN branch, which is
     * tested before the overseas one.
     */
    public static final String EAN_FLAG_ON = "1";

    /**
     * Opening this element creates the result object for the active mode. Until it exists, every
     * mode branch in endElement is skipped, because each branch tests its result object for null.
     */
    private static final String RESULTS_ELEMENT = "Results";
    /**
     * Stay-level price list in domestic and overseas responses. Its opening creates a StayPrice;
     * its closing appends that entry to the result's stayPriceList and clears mStayPrice.
     */
    private static final String PRICE_DETAIL_LIST_ELEMENT = "PriceDetailList";
    /**
     * Per-room price list nested in a stay or day list. In all three modes its closing moves the
     * open room entry into the open stay entry's roomPriceList.
     */
    private static final String PRICE_ROOM_LIST_ELEMENT = "PriceRoomList";

    /**
     * All element names are matched with equalsIgnoreCase, so a tag written as "planname" matches
     * just like "PlanName".
     */
    private static final String PLAN_NAME_ELEMENT = "PlanName";
    private static final String RESERVATION_NO_ELEMENT = "ReservationNo";
    private static final String RESERVATION_TIME_ELEMENT = "ReservationTime";
    private static final String HOTEL_NAME_ELEMENT = "HotelName";
    private static final String POST_CODE_ELEMENT = "PostCode";
    private static final String HOTEL_ADDRESS_ELEMENT = "HotelAddress";
    private static final String HOTEL_TEL_NO_ELEMENT = "HotelTelNo";
    private static final String CHECKIN_DATE_ELEMENT = "CheckInDate";
    private static final String CHECKIN_TIME_ELEMENT = "CheckInTime";
    private static final String CHECKOUT_TIME_ELEMENT = "CheckOutTime";
    private static final String STAY_TIME_ELEMENT = "StayTime";
    private static final String MEAL_ELEMENT = "Meal";
    private static final String BREAKFAST_PLACE_CD_ELEMENT = "BreakfastPlaceCd";
    private static final String DINNER_PLACE_CD_ELEMENT = "DinnerPlaceCd";
    private static final String LUNCH_PLACE_CD_ELEMENT = "LunchPlaceCd";
    private static final String SETTLE_FLG_ELEMENT = "SettleFlg";
    private static final String ROOM_TYPE_NAME_ELEMENT = "RoomTypeName";
    private static final String ROOM_NUM_ELEMENT = "RoomNum";
    private static final String STAY_NUM_ELEMENT = "StayNum";
    private static final String STAY_SEQ_ELEMENT = "StaySeq";
    private static final String ROOM_SEQ_ELEMENT = "RoomSeq";
    /**
     * Holds the same tag text as ADULT_NUM_ELEMENT. The EAN branch tests this constant and the
     * other branches test ADULT_NUM_ELEMENT, so both match the single AdultNum element.
     */
    private static final String ADULT_PERSON_ELEMENT = "AdultNum";
    private static final String ADULT_NUM_ELEMENT = "AdultNum";
    private static final String CHILD1_PERSON_ELEMENT = "Child1Num";
    private static final String CHILD2_PERSON_ELEMENT = "Child2Num";
    private static final String CHILD3_PERSON_ELEMENT = "Child3Num";
    private static final String CHILD4_PERSON_ELEMENT = "Child4Num";
    private static final String CHILD5_PERSON_ELEMENT = "Child5Num";
    private static final String ADULT_PRICE_ELEMENT = "AdultPrice";
    private static final String CHILD1_PRICE_ELEMENT = "Child1Price";
    private static final String CHILD2_PRICE_ELEMENT = "Child2Price";
    private static final String CHILD3_PRICE_ELEMENT = "Child3Price";
    private static final String CHILD4_PRICE_ELEMENT = "Child4Price";
    private static final String CHILD5_PRICE_ELEMENT = "Child5Price";
    private static final String CHILD1_AGE_ELEMENT = "Child1Age";
    private static final String CHILD2_AGE_ELEMENT = "Child2Age";
    private static final String CHILD3_AGE_ELEMENT = "Child3Age";
    /**
     * SumPrice and ChildNum are read only in the EAN branch, as fields of a day entry and a room
     * entry respectively.
     */
    private static final String SUM_PRICE_ELEMENT = "SumPrice";
    private static final String CHILD_NUM_ELEMENT = "ChildNum";
    /**
     * TotalPrice can appear at several nesting levels; endElement stores it in the innermost entry
     * that is open at that moment.
     */
    private static final String TOTAL_PRICE_ELEMENT = "TotalPrice";
    private static final String SERVICE_ELEMENT = "Service";
    private static final String SERVICE_RATE_ELEMENT = "ServiceRate";
    private static final String USE_POINT_ELEMENT = "UsePoint";
    private static final String REAL_USE_POINT_ELEMENT = "RealUsePoint";
    private static final String SERVICE_DV_ELEMENT = "ServiceDv";
    private static final String PAY_REAL_ELEMENT = "PayReal";
    private static final String SERVICE_CHARGE_ELEMENT = "ServiceCharge";
    private static final String PRICE_MEMO_ELEMENT = "PriceMemo";
    /**
     * The change and cancel deadline labels, like the deposit and coupon tags further down, are
     * read only in the domestic branch or in domestic and EAN branches, never in the overseas one.
     */
    private static final String RESERVATION_CAN_END_LBL_ELEMENT = "ReservationCanEndLbl";
    private static final String RESERVATION_CHG_END_LBL_ELEMENT = "ReservationChgEndLbl";
    private static final String QUEST_CONTENTS_ELEMENT = "QuestContents";
    private static final String REPAY_CONTENTS_ELEMENT = "RepayContents";
    private static final String REQUEST_CONTENTS_ELEMENT = "RequestContents";
    private static final String CANCEL_FLAG_ELEMENT = "CancelFlg";
    /**
     * Cancel periods and their descriptions come in five numbered pairs, and each is copied to the
     * field with the same number in the domestic and overseas results.
     */
    private static final String CANCEL_PERIOD1_ELEMENT = "CancelKgn1";
    private static final String CANCEL_PERIOD2_ELEMENT = "CancelKgn2";
    private static final String CANCEL_PERIOD3_ELEMENT = "CancelKgn3";
    private static final String CANCEL_PERIOD4_ELEMENT = "CancelKgn4";
    private static final String CANCEL_PERIOD5_ELEMENT = "CancelKgn5";
    private static final String CANCEL_PERIOD1_DESCRIPTION_ELEMENT = "CancelNyo1";
    private static final String CANCEL_PERIOD2_DESCRIPTION_ELEMENT = "CancelNyo2";
    private static final String CANCEL_PERIOD3_DESCRIPTION_ELEMENT = "CancelNyo3";
    private static final String CANCEL_PERIOD4_DESCRIPTION_ELEMENT = "CancelNyo4";
    private static final String CANCEL_PERIOD5_DESCRIPTION_ELEMENT = "CancelNyo5";
    private static final String CANCEL_MEMO_ELEMENT = "CancelMemo";
    private static final String DEPOSIT_FLG_ELEMENT = "DepositFlg";
    private static final String DEPOSIT_SV_ELEMENT = "DepositSv";
    private static final String DEPOSIT_GW_ELEMENT = "DepositGw";
    private static final String DEPOSIT_YEB_ELEMENT = "DepositYeb";
    private static final String DEPOSIT_OT_ELEMENT = "DepositOt";
    private static final String DEPOSIT_TERM_ELEMENT = "DepositTerm";
    private static final String DEPOSIT_VALUE_ELEMENT = "DepositValue";
    private static final String DEPOSIT_METHOD_ELEMENT = "DepositMethod";
    private static final String DEPOSIT_TO_ELEMENT = "DepositTo";
    private static final String DEPOSIT_CONFIRM_ELEMENT = "DepositConfirm";
    private static final String PAMPH_FLG_ELEMENT = "PamphFlg";
    private static final String JKN_FROM_ELEMENT = "JknFrom";
    private static final String JKN_TO_ELEMENT = "JknTo";
    /**
     * The response's own ReservationOutFlg is only stored as a field; it never changes the parsing
     * mode, which the constructor flag fixes.
     */
    private static final String RESERVATION_OUT_FLG_ELEMENT = "ReservationOutFlg";
    private static final String CONTRACT_PLAN_FLG_ELEMENT = "ContractPlanFlg";
    private static final String JCS_CLOSED_PLAN_FLG_ELEMENT = "JcsClosedPlanFlg";
    private static final String CLOSED_PLAN_FLG_ELEMENT = "ClosedPlanFlg";
    private static final String POINT_CAMPAING_FLG_ELEMENT = "PointCampaignFlg";
    /**
     * The Eng-suffixed and tax tags from here are read only in the overseas branch, except
     * PayEng's sibling Pay, which the EAN branch also reads.
     */
    private static final String TOTAL_PRICE_ENG_ELEMENT = "TotalPriceEng";
    private static final String USE_POINT_ENG_ELEMENT = "UsePointEng";
    private static final String PAY_ELEMENT = "Pay";
    private static final String PAY_ENG_ELEMENT = "PayEng";
    private static final String TAX_RATE_ELEMENT = "TaxRate";
    private static final String RATE_TAX_ENG_ELEMENT = "RateTaxEng";
    private static final String TAX_RATE_NOTE_ELEMENT = "TaxRateNote";
    private static final String FIX_TAX_NOTE_ELEMENT = "FixTaxNote";
    private static final String FIX_TAX_ENG_ELEMENT = "FixTaxEng";
    /**
     * Coupon name and price are read in the domestic and EAN branches.
     */
    private static final String USE_COUPON_NAME_ELEMENT = "UseCouponName";
    private static final String USE_COUPON_PRICE_ELEMENT = "UseCouponPrice";
    private static final String TRIP_AI_LP_URL_ELEMENT = "tripAiLpUrl";
    private static final String TRIP_AI_WEB_CHAT_URL_ELEMENT = "tripAiWebchatUrl";
    /**
     * Point and score counts from here on go through parseIntOrNull, so a missing or non-numeric
     * count becomes null; rate, flag, stage and URL tags stay strings.
     */
    private static final String COMMON_GET_POINT = "CommonGetPoint";
    private static final String COMMON_CMP_GET_POINT = "CommonCmpGetPoint";
    private static final String REST_COMMON_GET_POINT = "RestCommonGetPoint";
    private static final String LIMITED_GET_POINT = "LimitedGetPoint";
    private static final String TOTAL_GET_POINT = "TotalGetPoint";
    private static final String POINT_INFO_PAGE_URL = "PointInfoPageUrl";
    private static final String STGP_GET_POINT = "StgpGetPoint"; //ステージポイント
    private static final String STGP_FEASIBILITY_FLG = "StgpFeasibilityFlg"; //ステージポイント可否フラグ
    private static final String STGP_POINT_RATE = "StgpPointRate"; //ステージポイント倍率
    private static final String DEFAULT_POINT_RATE = "DefaultPointRate"; //通常ポイント倍率
    private static final String POINT_CAMPAIGN_RATE = "PointCampaignRate"; //キャンペーンポイント倍率
    private static final String TOTAL_GET_SCORE = "TotalGetScore"; //獲得(予定)スコア
    private static final String MEMBER_STAGE_NAME = "MemberStageName"; //ステージ名
    private static final String MEMBER_STAGE_CD = "MemberStageCd"; //ステージコード
    private static final String SCORE_INFO_PAGE_URL = "ScoreInfoPageUrl"; //スコア変更・ステージアップ履歴ページ
    private static final String POINT_ICON_KBN = "PointIconKbn"; //ポイントアイコン表示フラグ

    //海外
    private static final String HOTEL_NAME_ENG_ELEMENT = "HotelNameEng";
    /**
     * Read only inside an EAN RequestList entry.
     */
    private static final String BED_TYPE_ELEMENT = "BedType";

    //ERROR
    private static final String ERROR_ELEMENT = "Error";
    /**
     * Code and Message count as error fields only while inError is set, between the opening and
     * closing Error tags; no mode branch reads these names.
     */
    private static final String ERROR_CODE_ELEMENT = "Code";
    private static final String ERROR_MESSAGE_ELEMENT = "Message";

    /**
     * EAN responses group prices per day under this element rather than under PriceDetailList.
     */
    private static final String PRICE_DAY_LIST_ELEMENT = "PriceDayList";
    /**
     * Read only in the overseas branch.
     */
    private static final String SERVICE_CHARGE_ENG_ELEMENT = "ServiceChargeEng";

    //ean_rsv_flg ON用
    private static final String SMOKE_ELEMENT = "Smoke";
    private static final String MAN_NUMBER_ELEMENT = "ManNumber";
    private static final String WOMAN_NUMBER_ELEMENT = "WomanNumber";
    private static final String PLAN_DETAIL_ELEMENT = "PlanDetail";
    /**
     * Tags from here to RequestList are read only by the EAN branch, apart from CapMemberID and
     * Nickname, which are read in every mode.
     */
    private static final String EAN_RESERVATION_FLG_ELEMENT = "EanReservationFlg";
    private static final String CHECKIN_INSTRUCTIONS_ELEMENT = "CheckinInstructions";
    private static final String PAY_METHOD_ELEMENT = "PayMethod";
    private static final String CANCEL_POLICY_ELEMENT = "CancelPolicy";
    private static final String EAN_RESERVATION_NO_ELEMENT = "EanReservationNo";
    private static final String NICKNAME_ELEMENT = "Nickname";
    private static final String CAP_MEMBER_ID_ELEMENT = "CapMemberID";
    /**
     * Per-room people-count list in EAN responses; it is opened and closed in the same way as the
     * price lists, with its own holder field.
     */
    private static final String NUMBER_LIST_ELEMENT = "NumberList";
    /**
     * Per-room request list in EAN responses, carrying RoomSeq, BedType and Smoke.
     */
    private static final String REQUEST_LIST_ELEMENT = "RequestList";

    /**
     * Request parameter keys written by createAuthParams, in the order they are put into the map.
     */
    private static final String JWS_RSV_NO = "rsv_no";        //予約番号
    private static final String JWS_RSV_OUT_FLG = "rsv_out_flg";    //海外フラグ
    private static final String JWS_EAN_RSV_FLG = "ean_rsv_flg";    //外国人フラグ

    /**
     * Domestic result. It is non-null only after Results has opened while neither constructor flag
     * was "1".
     */
    public ReservationDetail mReservation;
    /**
     * Final, set by the constructor. "1" selects the overseas branch unless the EAN flag is also
     * "1", which is checked first and wins.
     */
    private final String mReservationOutFlg;  // 国内海外のフラグ
    /**
     * Raw text of the Message element inside Error. startDocument clears it.
     */
    public String mErrorMessage;

    /**
     * Overseas result, created on Results when reservationOutFlg is "1" and the EAN flag is not.
     */
    public KaigaiReservationDetail mKaigaiReservation;
    /**
     * Stay entry open in domestic or overseas mode, non-null only between opening and closing
     * PriceDetailList. While it is set, StayNum and TotalPrice go to it instead of the
     * reservation.
     */
    private StayPrice mStayPrice;
    /**
     * Room entry open between opening and closing PriceRoomList. While it is set, it takes
     * TotalPrice ahead of the stay entry.
     */
    private RoomPrice mRoomPrice;

    /**
     * EAN result, created on Results when the EAN flag is "1".
     */
    public EanReservationDetail mEanReservation;
    /**
     * Filled from CapMemberID wherever that element appears, whatever the mode.
     */
    public String capMemberId;
    public String nickname;
    /**
     * Null when the one-argument constructor is used, which keeps the EAN branch of startElement
     * from ever being taken.
     */
    private final String mEanReservationFlg;

    /**
     * EAN day entry open between PriceDayList tags. Room entries inside it are handled before its
     * own closing tag.
     */
    private EanStayPrice mEanStayPrice;
    private EanRoomPrice mEanRoomPrice;
    /**
     * Open EAN people-count entry. While it is set, it catches every tag the EAN top-level fields
     * did not match, until NumberList closes.
     */
    private EanRoomPeopleNumber mEanRoomPeopleNumber;
    /**
     * Open EAN request entry. It captures unmatched tags the same way until RequestList closes.
     */
    private EanRoomRequest mEanRoomRequest;

    /**
     * Text buffer for the element being read. startElement replaces it, characters appends to it,
     * and endElement reads it and then sets it to null.
     */
    private StringBuffer text;
    /**
     * True between the opening and closing Error tags. While it is true, endElement stores only
     * Code and Message and skips every other field.
     */
    private boolean inError;

    /**
     * API名の指定
     */
    public ReservationDetailHandler(String reservationOutFlg, String eanReservationFlg) {
        // Both constructors pass the same endpoint path to the base class; only the stored flags
        // differ.
        super("uw/uwa1000/xauth/rsvdetail.do");
        mReservationOutFlg = reservationOutFlg;
        mEanReservationFlg = eanReservationFlg;
    }

    /**
     * One-flag form. It leaves the EAN flag null, so parsing can only be domestic or overseas.
     */
    public ReservationDetailHandler(String reservationOutFlg) {
        super("uw/uwa1000/xauth/rsvdetail.do");
        mReservationOutFlg = reservationOutFlg;
        mEanReservationFlg = null;
    }

    /**
     * Resets the inherited error code, the message and the inError flag at the start of each
     * document; the result objects and list holders are left unchanged.
     */
    @Override

    public void startDocument() {
        mErrorCode = null;
        mErrorMessage = null;
        inError = false;
    }

    /**
     * Chooses the mode from the final constructor flags on every call, so one handler instance
     * always uses the same mode. Example: flags ("1","1") make Results create mEanReservation, not
     * mKaigaiReservation, and flags ("0", null) make it create mReservation.
     */
    @Override

    public void startElement(String uri, String name, String qName, Attributes atts) {
        // A fresh buffer per element means a leaf's value holds only its own text, not text left
        // over from a sibling.
        text = new StringBuffer();

        // A SAX parser without namespace processing may pass an empty local name, so the qualified
        // name is used in that case; endElement repeats this step.
        if (TextUtils.isEmpty(name)) {
            name = qName;
        }

        // Error is checked before the mode tests, so an error block is caught whatever flags were
        // given.
        if (ERROR_ELEMENT.equalsIgnoreCase(name)) {
            inError = true;
        } else if (OUT_FLAG_ON.equals(mEanReservationFlg)) {
            // EAN mode, reached when the EAN flag equals "1". Besides Results, it opens holders
            // for day prices, room prices, people counts and requests.
            if (RESULTS_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation = new EanReservationDetail();
            } else if (PRICE_DAY_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mEanStayPrice = new EanStayPrice();
            } else if (PRICE_ROOM_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mEanRoomPrice = new EanRoomPrice();
            } else if (NUMBER_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mEanRoomPeopleNumber = new EanRoomPeopleNumber();
            } else if (REQUEST_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mEanRoomRequest = new EanRoomRequest();
            }

        } else if (OUT_FLAG_ON.equals(mReservationOutFlg)) {
            // Overseas mode, reached when the EAN flag is not "1". It shares the StayPrice and
            // RoomPrice holders with the domestic mode.
            if (RESULTS_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation = new KaigaiReservationDetail();
            } else if (PRICE_DETAIL_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mStayPrice = new StayPrice();
            } else if (PRICE_ROOM_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice = new RoomPrice();
            }
        } else {
            //rsv_out_flg なしの場合
            if (RESULTS_ELEMENT.equalsIgnoreCase(name)) {
                // Domestic mode is the fallback for any other flag values, null included.
                mReservation = new ReservationDetail();
            } else if (PRICE_DETAIL_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mStayPrice = new StayPrice();
            } else if (PRICE_ROOM_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice = new RoomPrice();
            }
        }
    }

    /**
     * A SAX parser may split one element's text over several calls, so chunks are gathered here
     * and read only in endElement. When text is null, after a closing tag and before the next
     * opening one, the chunks are dropped.
     */
    @Override

    public void characters(char ch[], int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    /**
     * Stores the gathered text under the closing tag's name. Order of checks: the Error end and
     * its children, then CapMemberID and Nickname, then whichever result object is non-null.
     * Within a branch the first matching name wins, and a list's closing tag moves the open entry
     * into its parent and clears the holder.
     */
    @Override

    public void endElement(String uri, String name, String qName) {
        // value stays null when no buffer exists, which happens when a container closes after its
        // last child, because the child's end nulled text. Example: at </PriceDetailList> right
        // after </PriceRoomList>, value is null.
        String value = null;
        if (text != null) {
            // trim is the inherited helper. Its result feeds every field except the error code and
            // message.
            value = trim(text.toString());
        }
        if (TextUtils.isEmpty(name)) {
            name = qName;
        }

        if (ERROR_ELEMENT.equalsIgnoreCase(name)) {
            // Leaving the Error block; the Error tag itself stores nothing.
            inError = false;
        } else if (inError) {
            if (ERROR_CODE_ELEMENT.equalsIgnoreCase(name)) {
                // The error code and message take the raw buffer rather than the trimmed value, so
                // surrounding whitespace is kept.
                mErrorCode = text.toString();
            } else if (ERROR_MESSAGE_ELEMENT.equalsIgnoreCase(name)) {
                mErrorMessage = text.toString();
            }
        } else if (CAP_MEMBER_ID_ELEMENT.equalsIgnoreCase(name)) {
            // These two are checked before the mode branches, so they are filled in every mode,
            // even before Results opens.
            capMemberId = value;
        } else if (NICKNAME_ELEMENT.equalsIgnoreCase(name)) {
            nickname = value;
        } else if (mReservation != null) {
            // Because the flags are final and startElement creates only the matching kind, at most
            // one of the three result branches below is active for a handler.
            if (RESERVATION_OUT_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.reservationOutFlg = value;
            } else if (RESERVATION_NO_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.reservationNo = value;
            } else if (RESERVATION_TIME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.reservationTime = value;
            } else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.hotelName = value;
            } else if (POST_CODE_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.postCode = value;
            } else if (HOTEL_ADDRESS_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.address = value;
            } else if (HOTEL_TEL_NO_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.phone = value;
            } else if (JKN_FROM_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.jknFrom = value;
            } else if (JKN_TO_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.jknTo = value;
            } else if (PLAN_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.planName = value;
            } else if (CONTRACT_PLAN_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.contractPlanFlg = value;
            } else if (JCS_CLOSED_PLAN_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.jcsClosedPlanFlg = value;
            } else if (CLOSED_PLAN_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.closedPlanFlg = value;
            } else if (POINT_CAMPAING_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.pointCampaignFlg = value;
            } else if (SERVICE_DV_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.serviceDv = value;
            } else if (MEAL_ELEMENT.equalsIgnoreCase(name)) {
                // For integer fields, an empty value is skipped and non-numeric text is ignored,
                // so the field keeps its previous value. Example: <Meal>abc</Meal> leaves mealType
                // as it was.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mReservation.mealType = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (BREAKFAST_PLACE_CD_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mReservation.breakfastPlaceCode = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (DINNER_PLACE_CD_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mReservation.dinnerPlaceCode = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (LUNCH_PLACE_CD_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mReservation.lunchPlaceCode = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (SETTLE_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.settleFlg = value;
            } else if (ROOM_TYPE_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.roomTypeName = value;
            } else if (CHECKIN_DATE_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.checkinDate = value;
            } else if (CHECKIN_TIME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.checkinTime = value;
            } else if (CHECKOUT_TIME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.checkoutTime = value;
            } else if (STAY_TIME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.stayTime = value;
            } else if (ROOM_NUM_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mReservation.roomCount = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (STAY_NUM_ELEMENT.equalsIgnoreCase(name)) {
                // StayNum inside an open PriceDetailList is that stay entry's count; outside one
                // it belongs to the reservation. Example: <Results><StayNum>2</StayNum> sets
                // mReservation.stayCount to 2.
                if (mStayPrice != null) {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            mStayPrice.stayCount = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            mReservation.stayCount = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            } else if (ROOM_SEQ_ELEMENT.equalsIgnoreCase(name)) {
                // Room fields are written into the entry opened by PriceRoomList, so these tags
                // are expected only inside that list.
                mRoomPrice.roomSeq = value;
            } else if (ADULT_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.adultPrice = value;
            } else if (CHILD1_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child1Price = value;
            } else if (CHILD2_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child2Price = value;
            } else if (CHILD3_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child3Price = value;
            } else if (CHILD4_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child4Price = value;
            } else if (CHILD5_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child5Price = value;
            } else if (ADULT_NUM_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // Integer.valueOf parses like parseInt and throws the same
                        // NumberFormatException on bad text, which is ignored here as in the other
                        // count fields.
                        mRoomPrice.adultCount = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD1_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child1Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD2_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child2Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD3_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child3Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD4_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child4Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD5_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child5Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (TOTAL_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                // TotalPrice goes to the innermost open entry: a room if one is open, else a stay,
                // else the reservation. Example: 5000 inside PriceRoomList becomes the room total.
                // A TotalPrice after </PriceRoomList> but before </PriceDetailList> becomes the
                // stay total.
                if (mRoomPrice != null) {
                    mRoomPrice.totalPrice = value;
                } else if (mStayPrice != null) {
                    mStayPrice.totalPrice = value;
                } else {
                    mReservation.totalPrice = value;
                }
            } else if (PRICE_ROOM_LIST_ELEMENT.equalsIgnoreCase(name)) {
                // The open room entry is appended to the open stay entry. Clearing mRoomPrice
                // stops later TotalPrice values from landing in the finished room.
                mStayPrice.roomPriceList.add(mRoomPrice);

                // Clear data
                mRoomPrice = null;
            } else if (PRICE_DETAIL_LIST_ELEMENT.equalsIgnoreCase(name)) {
                // The finished stay entry is appended to the reservation. Once it is cleared,
                // StayNum and TotalPrice fall back to reservation level.
                mReservation.stayPriceList.add(mStayPrice);

                // Clear data
                mStayPrice = null;
            } else if (SERVICE_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.service = value;
            } else if (SERVICE_RATE_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mReservation.serviceRate = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (REAL_USE_POINT_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.realUsePoint = value;
            } else if (USE_POINT_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.usePoint = value;
            } else if (PAY_REAL_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.payReal = value;
            } else if (SERVICE_CHARGE_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.serviceCharge = value;
            } else if (PRICE_MEMO_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.priceMemo = value;
            } else if (RESERVATION_CHG_END_LBL_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.reservationChangeEndLabel = value;
            } else if (RESERVATION_CAN_END_LBL_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.reservationCanEndLabel = value;
            } else if (QUEST_CONTENTS_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.questContents = value;
            } else if (REPAY_CONTENTS_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.repayContents = value;
            } else if (REQUEST_CONTENTS_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.requestContents = value;
            } else if (PAMPH_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.pamphFlg = value;
            } else if (DEPOSIT_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.deposit = value;
            } else if (DEPOSIT_SV_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositSv = value;
            } else if (DEPOSIT_GW_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositGw = value;
            } else if (DEPOSIT_YEB_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositYeb = value;
            } else if (DEPOSIT_OT_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositOt = value;
            } else if (DEPOSIT_TERM_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositTerm = value;
            } else if (DEPOSIT_VALUE_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositValue = value;
            } else if (DEPOSIT_METHOD_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositMethod = value;
            } else if (DEPOSIT_TO_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositTo = value;
            } else if (DEPOSIT_CONFIRM_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.depositConfirm = value;
            } else if (CANCEL_FLAG_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelFee = value;
            } else if (CANCEL_PERIOD1_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelKgn1 = value;
            } else if (CANCEL_PERIOD2_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelKgn2 = value;
            } else if (CANCEL_PERIOD3_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelKgn3 = value;
            } else if (CANCEL_PERIOD4_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelKgn4 = value;
            } else if (CANCEL_PERIOD5_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelKgn5 = value;
            } else if (CANCEL_PERIOD1_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelNyo1 = value;
            } else if (CANCEL_PERIOD2_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelNyo2 = value;
            } else if (CANCEL_PERIOD3_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelNyo3 = value;
            } else if (CANCEL_PERIOD4_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelNyo4 = value;
            } else if (CANCEL_PERIOD5_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelNyo5 = value;
            } else if (CANCEL_MEMO_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.cancelMemo = value;
            } else if (USE_COUPON_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.useCouponName = value;
            } else if (USE_COUPON_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.useCouponPrice = value;
            } else if (TRIP_AI_LP_URL_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.tripAiLpUrl = value;
            } else if (TRIP_AI_WEB_CHAT_URL_ELEMENT.equalsIgnoreCase(name)) {
                mReservation.tripAiWebChatUrl = value;
            } else if (COMMON_GET_POINT.equalsIgnoreCase(name)) {
                // parseIntOrNull turns a missing or malformed count into null, whereas the integer
                // fields above keep their old value. Example: <CommonGetPoint>120</CommonGetPoint>
                // gives 120, and an empty element gives null.
                mReservation.commonGetPoint = parseIntOrNull(value);
            } else if (COMMON_CMP_GET_POINT.equalsIgnoreCase(name)) {
                mReservation.commonCmpGetPoint = parseIntOrNull(value);
            } else if (REST_COMMON_GET_POINT.equalsIgnoreCase(name)) {
                mReservation.restCommonGetPoint = parseIntOrNull(value);
            } else if (LIMITED_GET_POINT.equalsIgnoreCase(name)) {
                mReservation.limitedGetPoint = parseIntOrNull(value);
            } else if (TOTAL_GET_POINT.equalsIgnoreCase(name)) {
                mReservation.totalGetPoint = parseIntOrNull(value);
            } else if (POINT_INFO_PAGE_URL.equalsIgnoreCase(name)) {
                mReservation.pointInfoPageUrl = value;
            } else if (STGP_FEASIBILITY_FLG.equalsIgnoreCase(name)) {
                mReservation.stgpFeasibilityFlg = value;
            } else if (MEMBER_STAGE_NAME.equalsIgnoreCase(name)) {
                mReservation.memberStageName = value;
            } else if (MEMBER_STAGE_CD.equalsIgnoreCase(name)) {
                mReservation.memberStageCd = value;
            } else if (STGP_GET_POINT.equalsIgnoreCase(name)) {
                mReservation.stgpGetPoint = parseIntOrNull(value);
            } else if (TOTAL_GET_SCORE.equalsIgnoreCase(name)) {
                mReservation.totalGetScore = parseIntOrNull(value);
            } else if (SCORE_INFO_PAGE_URL.equalsIgnoreCase(name)) {
                mReservation.scoreInfoPageUrl = value;
            } else if (DEFAULT_POINT_RATE.equalsIgnoreCase(name)) {
                mReservation.defaultPointRate = value;
            } else if (STGP_POINT_RATE.equalsIgnoreCase(name)) {
                mReservation.stgpPointRate = value;
            } else if (POINT_CAMPAIGN_RATE.equalsIgnoreCase(name)) {
                mReservation.pointCampaignRate = value;
            } else if (POINT_ICON_KBN.equalsIgnoreCase(name)) {
                mReservation.pointIconKbn = value;
            }

        } else if (mKaigaiReservation != null) {
            if (RESERVATION_OUT_FLG_ELEMENT.equalsIgnoreCase(name)) {
                // The overseas mapping follows the domestic one but adds English-text and tax
                // fields. It reads no lunch place, settle, deposit or coupon tags.
                mKaigaiReservation.reservationOutFlg = value;
            } else if (RESERVATION_NO_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.reservationNo = value;
            } else if (RESERVATION_TIME_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.reservationTime = value;
            } else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.hotelName = value;
            } else if (HOTEL_NAME_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.hotelNameEng = value;
            } else if (POST_CODE_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.postCode = value;
            } else if (HOTEL_ADDRESS_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.address = value;
            } else if (HOTEL_TEL_NO_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.phone = value;
            } else if (JKN_FROM_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.jknFrom = value;
            } else if (JKN_TO_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.jknTo = value;
            } else if (PLAN_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.planName = value;
            } else if (MEAL_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mKaigaiReservation.mealType = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (BREAKFAST_PLACE_CD_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mKaigaiReservation.breakfastPlaceCode = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (DINNER_PLACE_CD_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mKaigaiReservation.dinnerPlaceCode = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (ROOM_TYPE_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.roomTypeName = value;
            } else if (CHECKIN_DATE_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.checkinDate = value;
            } else if (CHECKIN_TIME_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.checkinTime = value;
            } else if (ROOM_NUM_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mKaigaiReservation.roomCount = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (STAY_NUM_ELEMENT.equalsIgnoreCase(name)) {
                if (mStayPrice != null) {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            mStayPrice.stayCount = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            mKaigaiReservation.stayCount = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            } else if (ROOM_SEQ_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.roomSeq = value;
            } else if (ADULT_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.adultPrice = value;
            } else if (CHILD1_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child1Price = value;
            } else if (CHILD2_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child2Price = value;
            } else if (CHILD3_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child3Price = value;
            } else if (CHILD4_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child4Price = value;
            } else if (CHILD5_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mRoomPrice.child5Price = value;
            } else if (ADULT_NUM_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.adultCount = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD1_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child1Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD2_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child2Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD3_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child3Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD4_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child4Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (CHILD5_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mRoomPrice.child5Count = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (TOTAL_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                // A TotalPrice outside both price lists matches here but is stored nowhere; the
                // overseas result has a separate TotalPriceEng field.
                if (mRoomPrice != null) {
                    mRoomPrice.totalPrice = value;
                } else if (mStayPrice != null) {
                    mStayPrice.totalPrice = value;
                }
            } else if (PRICE_ROOM_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mStayPrice.roomPriceList.add(mRoomPrice);

                // Clear data
                mRoomPrice = null;
            } else if (PRICE_DETAIL_LIST_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.stayPriceList.add(mStayPrice);

                // Clear data
                mStayPrice = null;
            } else if (TOTAL_PRICE_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.totalPriceEng = value;
            } else if (SERVICE_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.service = value;
            } else if (SERVICE_RATE_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mKaigaiReservation.serviceRate = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (USE_POINT_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.usePoint = value;
            } else if (USE_POINT_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.usePointEng = value;
            } else if (PAY_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.pay = value;
            } else if (PAY_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.payEng = value;
            } else if (SERVICE_CHARGE_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.serviceCharge = value;
            } else if (SERVICE_CHARGE_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.serviceChargeEng = value;
            } else if (TAX_RATE_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // Tax rate is parsed as a float, so decimal text such as "8.5" is
                        // accepted; bad text is ignored and the field is left unchanged.
                        mKaigaiReservation.taxRate = Float.valueOf(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (TAX_RATE_NOTE_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.taxRateNote = value;
            } else if (RATE_TAX_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.rateTaxEng = value;
            } else if (FIX_TAX_NOTE_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.fixTaxNote = value;
            } else if (FIX_TAX_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.fixTaxEng = value;
            } else if (PRICE_MEMO_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.priceMemo = value;
            } else if (CANCEL_FLAG_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelFee = value;
            } else if (CANCEL_PERIOD1_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelKgn1 = value;
            } else if (CANCEL_PERIOD2_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelKgn2 = value;
            } else if (CANCEL_PERIOD3_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelKgn3 = value;
            } else if (CANCEL_PERIOD4_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelKgn4 = value;
            } else if (CANCEL_PERIOD5_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelKgn5 = value;
            } else if (CANCEL_PERIOD1_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelNyo1 = value;
            } else if (CANCEL_PERIOD2_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelNyo2 = value;
            } else if (CANCEL_PERIOD3_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelNyo3 = value;
            } else if (CANCEL_PERIOD4_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelNyo4 = value;
            } else if (CANCEL_PERIOD5_DESCRIPTION_ELEMENT.equalsIgnoreCase(name)) {
                mKaigaiReservation.cancelNyo5 = value;
            } else if (COMMON_GET_POINT.equalsIgnoreCase(name)) {
                mKaigaiReservation.commonGetPoint = parseIntOrNull(value);
            } else if (COMMON_CMP_GET_POINT.equalsIgnoreCase(name)) {
                mKaigaiReservation.commonCmpGetPoint = parseIntOrNull(value);
            } else if (REST_COMMON_GET_POINT.equalsIgnoreCase(name)) {
                mKaigaiReservation.restCommonGetPoint = parseIntOrNull(value);
            } else if (LIMITED_GET_POINT.equalsIgnoreCase(name)) {
                mKaigaiReservation.limitedGetPoint = parseIntOrNull(value);
            } else if (TOTAL_GET_POINT.equalsIgnoreCase(name)) {
                mKaigaiReservation.totalGetPoint = parseIntOrNull(value);
            } else if (POINT_INFO_PAGE_URL.equalsIgnoreCase(name)) {
                mKaigaiReservation.pointInfoPageUrl = value;
            }
        } else if (mEanReservation != null) {
            if (RESERVATION_OUT_FLG_ELEMENT.equalsIgnoreCase(name)) {
                // The EAN branch tests top-level reservation tags first and the open list holders
                // after them. A top-level name such as RoomNum therefore matches even inside a
                // list, and an open people-count or request entry captures every other tag until
                // its list closes.
                mEanReservation.reservationOutFlg = value;
            } else if (EAN_RESERVATION_FLG_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.eanReservationFlg = value;
            } else if (RESERVATION_NO_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.reservationNo = value;
            } else if (RESERVATION_TIME_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.reservationTime = value;
            } else if (EAN_RESERVATION_NO_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.eanReservationNo = value;
            } else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.hotelName = value;
            } else if (HOTEL_NAME_ENG_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.hotelNameEng = value;
            } else if (POST_CODE_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.postCode = value;
            } else if (HOTEL_ADDRESS_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.address = value;
            } else if (ROOM_TYPE_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.roomTypeName = value;
            } else if (CHECKIN_DATE_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.checkinDate = value;
            } else if (STAY_NUM_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mEanReservation.stayCount = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (ROOM_NUM_ELEMENT.equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        mEanReservation.roomCount = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (PAY_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.pay = value;
            } else if (PAY_METHOD_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.payMethod = value;
            } else if (CANCEL_POLICY_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.cancelPolicy = value;
            } else if (CHECKIN_INSTRUCTIONS_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.checkinInstructions = value;
            } else if (PLAN_DETAIL_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.planDetail = value;
            } else if (mEanRoomPeopleNumber != null) {
                // Only the first open holder in this chain (people count, then request, then day
                // price) receives a shared tag such as RoomSeq.
                if (ROOM_SEQ_ELEMENT.equalsIgnoreCase(name)) {
                    mEanRoomPeopleNumber.roomSeq = value;
                } else if (MAN_NUMBER_ELEMENT.equalsIgnoreCase(name)) {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            mEanRoomPeopleNumber.manNumber = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                        }
                    }
                } else if (WOMAN_NUMBER_ELEMENT.equalsIgnoreCase(name)) {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            mEanRoomPeopleNumber.womanNumber = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                        }
                    }
                } else if (CHILD1_AGE_ELEMENT.equalsIgnoreCase(name)) {
                    mEanRoomPeopleNumber.child1Age = value;
                } else if (CHILD2_AGE_ELEMENT.equalsIgnoreCase(name)) {
                    mEanRoomPeopleNumber.child2Age = value;
                } else if (CHILD3_AGE_ELEMENT.equalsIgnoreCase(name)) {
                    mEanRoomPeopleNumber.child3Age = value;
                } else if (NUMBER_LIST_ELEMENT.equalsIgnoreCase(name)) {
                    // The finished people-count entry is appended to the reservation. Clearing it
                    // lets later tags reach the request and price checks.
                    mEanReservation.roomPeopleNumberList.add(mEanRoomPeopleNumber);
                    mEanRoomPeopleNumber = null;
                }
            } else if (mEanRoomRequest != null) {
                if (ROOM_SEQ_ELEMENT.equalsIgnoreCase(name)) {
                    mEanRoomRequest.roomSeq = value;
                } else if (BED_TYPE_ELEMENT.equalsIgnoreCase(name)) {
                    mEanRoomRequest.bedType = value;
                } else if (SMOKE_ELEMENT.equalsIgnoreCase(name)) {
                    mEanRoomRequest.smoke = value;
                } else if (REQUEST_LIST_ELEMENT.equalsIgnoreCase(name)) {
                    // The finished request entry is appended, then cleared for the same reason.
                    mEanReservation.roomRequestList.add(mEanRoomRequest);
                    mEanRoomRequest = null;
                }
            } else if (mEanStayPrice != null) {
                if (STAY_SEQ_ELEMENT.equalsIgnoreCase(name)) {
                    // StaySeq text is kept as a string in the day entry's stayCount field.
                    mEanStayPrice.stayCount = value;
                } else if (SUM_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                    // SumPrice is tested before the room holder, so a SumPrice inside
                    // PriceRoomList still goes to the day entry.
                    mEanStayPrice.sumPrice = value;
                } else if (mEanRoomPrice != null) {
                    if (ROOM_SEQ_ELEMENT.equalsIgnoreCase(name)) {
                        mEanRoomPrice.roomSeq = value;
                    } else if (ADULT_PERSON_ELEMENT.equalsIgnoreCase(name)) {
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                mEanRoomPrice.adultNum = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                            }
                        }
                    } else if (CHILD_NUM_ELEMENT.equalsIgnoreCase(name)) {
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                mEanRoomPrice.childNum = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                            }
                        }
                    } else if (PRICE_ROOM_LIST_ELEMENT.equalsIgnoreCase(name)) {
                        // The finished room entry moves into the open day entry.
                        mEanStayPrice.roomPriceList.add(mEanRoomPrice);
                        mEanRoomPrice = null;
                    }
                } else if (PRICE_DAY_LIST_ELEMENT.equalsIgnoreCase(name)) {
                    // The closing PriceDayList is reached only when no room entry is open. It
                    // appends the day entry to the reservation.
                    mEanReservation.stayPriceList.add(mEanStayPrice);

                    // Clear data
                    mEanStayPrice = null;
                }
            } else if (PAY_REAL_ELEMENT.equalsIgnoreCase(name)) {
                // These remaining fields are stored only while no EAN list holder is open.
                mEanReservation.payReal = value;
            } else if (REAL_USE_POINT_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.realUsePoint = value;
            } else if (USE_COUPON_NAME_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.useCouponName = value;
            } else if (USE_COUPON_PRICE_ELEMENT.equalsIgnoreCase(name)) {
                mEanReservation.useCouponPrice = value;
            } else if (COMMON_GET_POINT.equalsIgnoreCase(name)) {
                mEanReservation.commonGetPoint = parseIntOrNull(value);
            } else if (COMMON_CMP_GET_POINT.equalsIgnoreCase(name)) {
                mEanReservation.commonCmpGetPoint = parseIntOrNull(value);
            } else if (REST_COMMON_GET_POINT.equalsIgnoreCase(name)) {
                mEanReservation.restCommonGetPoint = parseIntOrNull(value);
            } else if (LIMITED_GET_POINT.equalsIgnoreCase(name)) {
                mEanReservation.limitedGetPoint = parseIntOrNull(value);
            } else if (TOTAL_GET_POINT.equalsIgnoreCase(name)) {
                mEanReservation.totalGetPoint = parseIntOrNull(value);
            } else if (POINT_INFO_PAGE_URL.equalsIgnoreCase(name)) {
                mEanReservation.pointInfoPageUrl = value;
            }
        }
        // Nulling the buffer after each closing tag drops the text that follows it, such as
        // whitespace before the next tag.
        text = null;
    }

    /**
     * Drops the buffer when parsing ends; the result and error fields stay set for the caller to
     * read.
     */
    @Override

    public void endDocument() {
        text = null;
    }

    /**
     * 引数を設定するヘルパーメソッド
     *
     * @param - 予約番号
     * @param - 海外フラグ
     * @param - 外国人フラグ
     * @return - 変更可
     */
    public static LinkedHashMap<String, String> createAuthParams(String reservationNo, String reservationOutFlg, String eanFlg) {
        // Puts rsv_no, rsv_out_flg and ean_rsv_flg in that order, and LinkedHashMap iterates in
        // insertion order. Null arguments are stored as null values.
        LinkedHashMap<String, String> authParams = new LinkedHashMap<String, String>(2);
        authParams.put(JWS_RSV_NO, reservationNo);
        authParams.put(JWS_RSV_OUT_FLG, reservationOutFlg);
        authParams.put(JWS_EAN_RSV_FLG, eanFlg);
        return authParams;
    }

    /**
     * Two-key form matching the one-flag constructor: it puts only rsv_no and rsv_out_flg, with no
     * ean_rsv_flg entry.
     */
    public static LinkedHashMap<String, String> createAuthParams(String reservationNo, String reservationOutFlg) {
        LinkedHashMap<String, String> authParams = new LinkedHashMap<String, String>(2);
        authParams.put(JWS_RSV_NO, reservationNo);
        authParams.put(JWS_RSV_OUT_FLG, reservationOutFlg);
        return authParams;
    }

    /**
     * Returns the parsed Integer or null. Integer.valueOf throws NumberFormatException for null,
     * empty or non-numeric text, and each of those cases returns null. Example: "120" gives 120,
     * and "12a" gives null.
     */
    private Integer parseIntOrNull(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
