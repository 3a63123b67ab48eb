package net.brisavik.android.auth;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;

/**
 * 予約リストハンドラ
 */
public final class ReservationListHandler extends AuthHandler {

    /**
     * Value of total until a NumberOfResults or NumberOfResultsPre element is parsed, so -1 means
     * the response carried no count.
     */
    public static final int UNKNOWN = -1;

    /**
     * Only the starting capacity of the two result lists. It does not cap how many items are read.
     */
    private static final int DEFAULT_LIST_SIZE = 20;

    private static final String ERROR_ELEMENT = "Error";
    private static final String ERROR_CODE_ELEMENT = "Code";
    private static final String ERROR_MESSAGE_ELEMENT = "Message";

    private static final String CAP_MEMBER_ID_ELEMENT = "CapMemberID";
    private static final String NICKNAME_ELEMENT = "Nickname";
    private static final String NUMBER_OF_RESULTS_ELEMENT = "NumberOfResults";
    private static final String NUMBER_OF_RESULTS_PRE_ELEMENT = "NumberOfResultsPre";
    private static final String RESERVATION_LIST_ELEMENT = "ReservationList";

    private static final String HOTEL_ID_ELEMENT = "HotelID";
    private static final String HOTEL_NAME_ELEMENT = "HotelName";
    private static final String RESERVATION_NO_ELEMENT = "ReservationNo";
    private static final String CHECKIN_DATE_ELEMENT = "CheckInDate";
    private static final String TOTAL_NUM_ELEMENT = "TotalNum";
    private static final String PAY_ELEMENT = "Pay";
    private static final String SERVICE_ELEMENT = "Service";
    private static final String SERVICE_RATE_ELEMENT = "ServiceRate";
    private static final String PRICE_TAX_KBN_ELEMENT = "PriceTaxKbn";
    private static final String HOTEL_NAME_ENG_ELEMENT = "HotelNameEng";
    private static final String RESERVATION_OUT_FLG_ELEMENT = "ReservationOutFlg";
    private static final String CARD_SETTLE_FLG_ELEMENT = "CardSettleFlg";
    private static final String SERVICE_DV_ELEMENT = "ServiceDv";
    private static final String TRIP_AI_LP_URL_ELEMENT = "tripAiLpUrl";
    private static final String TRIP_AI_WEB_CHAT_URL_ELEMENT = "tripAiWebchatUrl";

    private static final String PRE_RESERVATION_LIST_ELEMENT = "PreReservationList";
    private static final String GET_POINT_ELEMENT = "GetPoint";
    private static final String USE_POINT_ELEMENT = "UsePoint";
    private static final String USE_POINT_BREAK_DOWN_ELEMENT = "UsePointBreakDown";
    private static final String REASON_POINT_ELEMENT = "Reason";

    private static final String JWS_QUERY_TYPE = "query_type";
    private static final String JWS_DISP_FROM_RSV = "disp_from_rsv";
    private static final String JWS_DISP_COUNT_RSV = "disp_count_rsv";
    private static final String JWS_DISP_FROM_PRE_RSV = "disp_from_pre_rsv";
    private static final String JWS_DISP_COUNT_PRE_RSV = "disp_count_pre_rsv";

    /** CapMemberID */
    public String capMemberId;

    /** Nickname */
    public String nickname;

    /** レスポンス総件数 */
    public int total;

    /** 予約レスポンス */
    public ArrayList<Reservation> reservations = new ArrayList<Reservation>(DEFAULT_LIST_SIZE);

    /** 履歴レスポンス */
    public ArrayList<ReservationHistory> reservationHistories = new ArrayList<ReservationHistory>(DEFAULT_LIST_SIZE);

    /** エラーメッセージ */
    public String mErrorMessage;

    /**
     * Holds the text of the element opened most recently. It is null after any end tag until the
     * next start tag.
     */
    private StringBuffer text;

    private boolean inError;

    /**
     * Non-null only between the start and end of a ReservationList element. Child elements are
     * routed to this object while it is set.
     */
    private Reservation reservation;
    private ReservationHistory reservationHistory;

    public ReservationListHandler() {
        super("uw/uwa1000/xauth/rsvlist.do");
    }

    @Override
    public void startDocument() {
        // Resets the error state and the count so a handler reused for another parse does not
        // report the previous response's error or total.
        mErrorCode = null;
        mErrorMessage = null;
        inError = false;
        total = UNKNOWN;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName,
                            final Attributes atts) {
        // A fresh buffer per start tag means a parent element only ever sees text from after its
        // last child opened.
        text = new StringBuffer();
        // Non-namespace-aware parsers may pass an empty localName, so the qualified name is used
        // instead.
        final String localName2 = TextUtils.isEmpty(localName) ? qName : localName;
        if (ERROR_ELEMENT.equalsIgnoreCase(localName2)) {
            inError = true;
        } else if (RESERVATION_LIST_ELEMENT.equalsIgnoreCase(localName2)) {
            reservation = new Reservation();
        } else if (PRE_RESERVATION_LIST_ELEMENT.equalsIgnoreCase(localName2)) {
            reservationHistory = new ReservationHistory();
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) {
        // Null when no element is open, which happens for a parent closing after its children.
        final String string = text != null ? trim(text.toString()) : null;
        final String localName2 = TextUtils.isEmpty(localName) ? qName : localName;

        // Code and Message are only taken while inside Error. They keep their text untrimmed,
        // unlike every other field.
        if (ERROR_ELEMENT.equalsIgnoreCase(localName2)) {
            inError = false;
        } else if (inError) {
            if (ERROR_CODE_ELEMENT.equalsIgnoreCase(localName2)) {
                mErrorCode = text.toString();
            } else if (ERROR_MESSAGE_ELEMENT.equalsIgnoreCase(localName2)) {
                mErrorMessage = text.toString();
            }
        } else if (CAP_MEMBER_ID_ELEMENT.equalsIgnoreCase(localName2)) {
            capMemberId = string;
        } else if (NICKNAME_ELEMENT.equalsIgnoreCase(localName2)) {
            nickname = string;
        } else if (NUMBER_OF_RESULTS_ELEMENT.equalsIgnoreCase(localName2)) {
            // Both count elements write the same field, so whichever closes last wins. An empty or
            // non-numeric value throws NumberFormatException out of the parse.
            total = Integer.valueOf(string);
        } else if (NUMBER_OF_RESULTS_PRE_ELEMENT.equalsIgnoreCase(localName2)) {
            total = Integer.valueOf(string);
        } else if (reservation != null) {
            // Closing the list element commits the item and clears it, so later fields cannot
            // overwrite a stored reservation.
            if (RESERVATION_LIST_ELEMENT.equalsIgnoreCase(localName2)) {
                reservations.add(reservation);
                reservation = null;
            } else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.hotelName = string;
            } else if (HOTEL_ID_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.hotelId = string;
            } else if (RESERVATION_NO_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.reservationNo = string;
            } else if (CHECKIN_DATE_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.checkinDate = string;
            } else if (TOTAL_NUM_ELEMENT.equalsIgnoreCase(localName2)) {
                // An empty or non-numeric count leaves totalNum null instead of failing the parse.
                if (!TextUtils.isEmpty(string)) {
                    try {
                        reservation.totalNum = Integer.parseInt(string);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PAY_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.pay = string;
            } else if (SERVICE_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.service = string;
            } else if (SERVICE_RATE_ELEMENT.equalsIgnoreCase(localName2)) {
                if (!TextUtils.isEmpty(string)) {
                    try {
                        reservation.serviceRate = Integer.parseInt(string);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PRICE_TAX_KBN_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.priceTaxKbn = string;
            } else if (HOTEL_NAME_ENG_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.hotelNameEng = string;
            } else if (RESERVATION_OUT_FLG_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.reservationOutFlg = string;
            } else if (CARD_SETTLE_FLG_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.cardSettleFlg = string;
            } else if (SERVICE_DV_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.serviceDv = string;
            } else if (TRIP_AI_LP_URL_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.tripAiLpUrl = string;
            } else if (TRIP_AI_WEB_CHAT_URL_ELEMENT.equalsIgnoreCase(localName2)) {
                reservation.tripAiWebChatUrl = string;
            }
        } else if (reservationHistory != null) {
            // History items also take the point fields. The tripAI elements are not matched here,
            // so those fields stay null for history entries.
            if (PRE_RESERVATION_LIST_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistories.add(reservationHistory);
                reservationHistory = null;
            } else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.hotelName = string;
            } else if (HOTEL_ID_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.hotelId = string;
            } else if (RESERVATION_NO_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.reservationNo = string;
            } else if (CHECKIN_DATE_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.checkinDate = string;
            } else if (TOTAL_NUM_ELEMENT.equalsIgnoreCase(localName2)) {
                if (!TextUtils.isEmpty(string)) {
                    try {
                        reservationHistory.totalNum = Integer.parseInt(string);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PAY_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.pay = string;
            } else if (SERVICE_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.service = string;
            } else if (SERVICE_RATE_ELEMENT.equalsIgnoreCase(localName2)) {
                if (!TextUtils.isEmpty(string)) {
                    try {
                        reservationHistory.serviceRate = Integer.parseInt(string);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PRICE_TAX_KBN_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.priceTaxKbn = string;
            } else if (USE_POINT_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.usePoint = string;
            } else if (USE_POINT_BREAK_DOWN_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.usePointBreakDown = string;
            } else if (GET_POINT_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.getPoint = string;
            } else if (REASON_POINT_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.reasonCode = string;
            } else if (HOTEL_NAME_ENG_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.hotelNameEng = string;
            } else if (RESERVATION_OUT_FLG_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.reservationOutFlg = string;
            } else if (CARD_SETTLE_FLG_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.cardSettleFlg = string;
            } else if (SERVICE_DV_ELEMENT.equalsIgnoreCase(localName2)) {
                reservationHistory.serviceDv = string;
            }
        }
        // Dropping the buffer discards any text that follows a child's end tag inside the same
        // parent.
        text = null;
    }

    /**
     * The insertion order keeps query_type first. Only "01" gets the reservation paging keys; any
     * other value, null included, gets the pre-reservation keys. For example, ("01", 1, 20) gives
     * query_type=01, disp_from_rsv=1, disp_count_rsv=20.
     */
    public static LinkedHashMap<String, String> createAuthParams(final String queryType, final int dispFrom,
            final int dispCount) {
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(3);
        params.put(JWS_QUERY_TYPE, queryType);
        // "01" は予約一覧、それ以外は履歴一覧
        if ("01".equals(queryType)) {
            params.put(JWS_DISP_FROM_RSV, String.valueOf(dispFrom));
            params.put(JWS_DISP_COUNT_RSV, String.valueOf(dispCount));
        } else {
            params.put(JWS_DISP_FROM_PRE_RSV, String.valueOf(dispFrom));
            params.put(JWS_DISP_COUNT_PRE_RSV, String.valueOf(dispCount));
        }
        return params;
    }

    /**
     * Sends both paging pairs whatever queryType is, so both lists can be requested in one call.
     */
    public static LinkedHashMap<String, String> createAuthParams(final String queryType, final int dispFrom,
            final int dispCount, final int preDispFrom, final int preDispCount) {
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(5);
        params.put(JWS_QUERY_TYPE, queryType);
        params.put(JWS_DISP_FROM_RSV, String.valueOf(dispFrom));
        params.put(JWS_DISP_COUNT_RSV, String.valueOf(dispCount));
        params.put(JWS_DISP_FROM_PRE_RSV, String.valueOf(preDispFrom));
        params.put(JWS_DISP_COUNT_PRE_RSV, String.valueOf(preDispCount));
        return params;
    }
}
