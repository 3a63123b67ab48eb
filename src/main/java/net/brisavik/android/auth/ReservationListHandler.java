/*
 * Parses the XML reservation-list response as a SAX handler, filling the reservations and
 * reservationHistories lists plus the member ID, nickname and result count. Each startElement
 * starts a fresh text buffer, characters appends to it, and endElement routes the trimmed text to
 * whichever target is open, then drops the buffer. A ReservationList tag opens a Reservation and a
 * PreReservationList tag opens a ReservationHistory. Each record is appended to its list when its
 * own closing tag arrives. Code and Message inside an Error element go to the error fields
 * instead. The static createAuthParams overloads build the ordered query parameters for this
 * request.
 */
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
     * Value that startDocument puts in total; it stays there when the response has neither
     * NumberOfResults nor NumberOfResultsPre.
     */
    public static final int UNKNOWN = -1;

    /**
     * Only the initial capacity of both result lists; they grow past it as records arrive.
     */
    private static final int DEFAULT_LIST_SIZE = 20;

    /**
     * Code and Message are read only while inside Error; elsewhere those names are ignored.
     */
    private static final String ERROR_ELEMENT = "Error";
    private static final String ERROR_CODE_ELEMENT = "Code";
    private static final String ERROR_MESSAGE_ELEMENT = "Message";

    private static final String CAP_MEMBER_ID_ELEMENT = "CapMemberID";
    private static final String NICKNAME_ELEMENT = "Nickname";
    /**
     * This element and NumberOfResultsPre both write total, so when both appear the one that
     * closes last wins.
     */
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
    /**
     * These two tags are mapped only for reservations; the history branch has no case for them.
     */
    private static final String TRIP_AI_LP_URL_ELEMENT = "tripAiLpUrl";
    private static final String TRIP_AI_WEB_CHAT_URL_ELEMENT = "tripAiWebchatUrl";

    /**
     * The tags below are mapped only in the history branch.
     */
    private static final String PRE_RESERVATION_LIST_ELEMENT = "PreReservationList";
    private static final String GET_POINT_ELEMENT = "GetPoint";
    private static final String USE_POINT_ELEMENT = "UsePoint";
    private static final String USE_POINT_BREAK_DOWN_ELEMENT = "UsePointBreakDown";
    private static final String REASON_POINT_ELEMENT = "Reason";

    /**
     * Keys used by createAuthParams.
     */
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
     * Created at every startElement and set to null at every endElement, so text between sibling
     * tags is dropped and a parent's closing tag sees no text.
     */
    private StringBuffer text;

    /**
     * True from the opening to the closing Error tag; it routes Code and Message to the error
     * fields.
     */
    private boolean inError;

    /**
     * Record being filled; it is non-null only between its opening and closing list tag, and the
     * reservation is checked first if both are open.
     */
    private Reservation reservation;
    private ReservationHistory reservationHistory;

    /**
     * Hands this request's relative path to the superclass constructor.
     */
    public ReservationListHandler() {
        super("uw/uwa1000/xauth/rsvlist.do");
    }

    @Override
    public void startDocument() {
        // Only error state and total are reset; the lists, capMemberId and nickname are not, so
        // parsing again with the same instance appends to the earlier results.
        mErrorCode = null;
        mErrorMessage = null;
        inError = false;
        total = UNKNOWN;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName,
                            final Attributes atts) {
        text = new StringBuffer();
        // A parser that is not namespace-aware may pass an empty localName, so the qualified name
        // is used instead.
        final String elementName = TextUtils.isEmpty(localName) ? qName : localName;
        if (ERROR_ELEMENT.equalsIgnoreCase(elementName)) {
            inError = true;
        } else if (RESERVATION_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
            // If an earlier ReservationList never closed, its unfinished record is replaced and
            // never added.
            reservation = new Reservation();
        } else if (PRE_RESERVATION_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
            reservationHistory = new ReservationHistory();
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        // characters can arrive after endElement has cleared the buffer, such as whitespace
        // between tags; that text is discarded.
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) {
        // The text is trimmed with the inherited trim; the error fields below use the untrimmed
        // buffer instead.
        final String value = text != null ? trim(text.toString()) : null;
        final String elementName = TextUtils.isEmpty(localName) ? qName : localName;

        // The branch order matters: the Error state comes first, then the top-level names, then
        // the open records. A top-level name such as Nickname inside a record therefore never
        // reaches the record.
        if (ERROR_ELEMENT.equalsIgnoreCase(elementName)) {
            inError = false;
        } else if (inError) {
            if (ERROR_CODE_ELEMENT.equalsIgnoreCase(elementName)) {
                // Stores the raw buffer, so whitespace around the code is kept.
                mErrorCode = text.toString();
            } else if (ERROR_MESSAGE_ELEMENT.equalsIgnoreCase(elementName)) {
                mErrorMessage = text.toString();
            }
        } else if (CAP_MEMBER_ID_ELEMENT.equalsIgnoreCase(elementName)) {
            capMemberId = value;
        } else if (NICKNAME_ELEMENT.equalsIgnoreCase(elementName)) {
            nickname = value;
        } else if (NUMBER_OF_RESULTS_ELEMENT.equalsIgnoreCase(elementName)) {
            // Integer.valueOf is not guarded here, unlike TotalNum. An empty or non-numeric count
            // throws NumberFormatException out of endElement.
            total = Integer.valueOf(value);
        } else if (NUMBER_OF_RESULTS_PRE_ELEMENT.equalsIgnoreCase(elementName)) {
            // Overwrites the same total as NumberOfResults.
            total = Integer.valueOf(value);
        } else if (reservation != null) {
            // The closing tag commits the record and clears it. Later elements then fall through
            // to the history branch, or are ignored if no history is open.
            if (RESERVATION_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
                reservations.add(reservation);
                reservation = null;
            } else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.hotelName = value;
            } else if (HOTEL_ID_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.hotelId = value;
            } else if (RESERVATION_NO_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.reservationNo = value;
            } else if (CHECKIN_DATE_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.checkinDate = value;
            } else if (TOTAL_NUM_ELEMENT.equalsIgnoreCase(elementName)) {
                // An empty or non-numeric value leaves totalNum null; for example "2" gives 2,
                // while "two" is swallowed and gives null.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        reservation.totalNum = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PAY_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.pay = value;
            } else if (SERVICE_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.service = value;
            } else if (SERVICE_RATE_ELEMENT.equalsIgnoreCase(elementName)) {
                // Same handling as TotalNum; serviceRate stays null when empty or non-numeric.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        reservation.serviceRate = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PRICE_TAX_KBN_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.priceTaxKbn = value;
            } else if (HOTEL_NAME_ENG_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.hotelNameEng = value;
            } else if (RESERVATION_OUT_FLG_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.reservationOutFlg = value;
            } else if (CARD_SETTLE_FLG_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.cardSettleFlg = value;
            } else if (SERVICE_DV_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.serviceDv = value;
            } else if (TRIP_AI_LP_URL_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.tripAiLpUrl = value;
            } else if (TRIP_AI_WEB_CHAT_URL_ELEMENT.equalsIgnoreCase(elementName)) {
                reservation.tripAiWebChatUrl = value;
            }
        } else if (reservationHistory != null) {
            // Commits the history record and clears it, as for reservations.
            if (PRE_RESERVATION_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistories.add(reservationHistory);
                reservationHistory = null;
            } else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.hotelName = value;
            } else if (HOTEL_ID_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.hotelId = value;
            } else if (RESERVATION_NO_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.reservationNo = value;
            } else if (CHECKIN_DATE_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.checkinDate = value;
            } else if (TOTAL_NUM_ELEMENT.equalsIgnoreCase(elementName)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        reservationHistory.totalNum = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PAY_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.pay = value;
            } else if (SERVICE_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.service = value;
            } else if (SERVICE_RATE_ELEMENT.equalsIgnoreCase(elementName)) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        reservationHistory.serviceRate = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        /* 何もしない */
                    }
                }
            } else if (PRICE_TAX_KBN_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.priceTaxKbn = value;
            } else if (USE_POINT_ELEMENT.equalsIgnoreCase(elementName)) {
                // Point and reason fields exist only on ReservationHistory.
                reservationHistory.usePoint = value;
            } else if (USE_POINT_BREAK_DOWN_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.usePointBreakDown = value;
            } else if (GET_POINT_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.getPoint = value;
            } else if (REASON_POINT_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.reasonCode = value;
            } else if (HOTEL_NAME_ENG_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.hotelNameEng = value;
            } else if (RESERVATION_OUT_FLG_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.reservationOutFlg = value;
            } else if (CARD_SETTLE_FLG_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.cardSettleFlg = value;
            } else if (SERVICE_DV_ELEMENT.equalsIgnoreCase(elementName)) {
                reservationHistory.serviceDv = value;
            }
        }
        // Cleared so that a parent's closing tag gets a null value, not the last child's text.
        text = null;
    }

    /**
     * Builds parameters for only one list. For example ("02", 1, 20) gives query_type=02,
     * disp_from_pre_rsv=1, disp_count_pre_rsv=20, kept in insertion order by the LinkedHashMap.
     */
    public static LinkedHashMap<String, String> createAuthParams(final String queryType, final int dispFrom,
            final int dispCount) {
        // Capacity 3 matches the three entries added on either path.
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
     * Sends both ranges in a fixed order whatever queryType is, so both lists can be requested in
     * one call; for example ("01", 1, 20, 1, 10) yields five entries.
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
