/*
 * Binds the XML "Results" document of a spot detail response into plain public fields using Simple
 * XML annotations: one field per child element, plus a static nested class for each structured
 * child. Single elements become strings, numbers or nested objects, and inline element lists
 * gather repeated sibling elements into lists in document order. The library creates the nested
 * objects itself, which is why they are static classes with implicit no-argument constructors.
 * Every nested class implements Serializable so it can be written by Java serialization along with
 * its parent. Nothing is computed after parsing, so callers read the fields directly and must
 * expect null objects, null lists and zero numbers for anything the response leaves out.
 */
package net.brisavik.android.kankou.rest;

import java.io.Serializable;
import java.util.List;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Element summarize "Results" Tag for Jalan Spot Detail Rest Api.
 */
@Root(name="Results", strict=false)
public class SpotDetail extends JalanRestClient.DetailErrorResults {
    /**
     * Like every int field here, this is left at 0 when the element is missing, so 0 cannot
     * distinguish an absent value from a real zero. Text that is not an integer makes the read
     * fail rather than defaulting.
     */
    @Element(name="numberOfResults", required=false)
    public int numberOfResults;

    /**
     * Read independently of numberOfResults and displayFrom, and nothing here checks that the
     * three values agree.
     */
    @Element(name="count", required=false)
    public int count;

    @Element(name="displayFrom", required=false)
    public int displayFrom;

    /**
     * String fields take the element text without conversion and stay null when the element is
     * absent.
     */
    @Element(name="sptName", required=false)
    public String sptName;

    /**
     * The three genre codes and the three genre names below are separate optional elements, so a
     * code can be present while its matching name is null, or the other way round.
     */
    @Element(name="exLrgGenreCd", required=false)
    public String exLrgGenreCd;

    @Element(name="middleGenreCd", required=false)
    public String middleGenreCd;

    @Element(name="smallGenreCd", required=false)
    public String smallGenreCd;

    @Element(name="exLrgGenreName", required=false)
    public String exLrgGenreName;

    @Element(name="middleGenreName", required=false)
    public String middleGenreName;

    @Element(name="smallGenreName", required=false)
    public String smallGenreName;

    /**
     * Built from the area child element; when that element is absent the field stays null, so a
     * read such as area.cityName needs a null check first.
     */
    @Element(name="area", required=false)
    public Area area;

    /**
     * A double defaults to 0.0, so a spot without coordinates reads as longitude 0.0 and latitude
     * 0.0, which cannot be told apart from a real point at 0,0.
     */
    @Element(name="longitude", required=false)
    public double longitude;

    @Element(name="latitude", required=false)
    public double latitude;

    @Element(name="comment", required=false)
    public String comment;

    @Element(name="sptSummary", required=false)
    public String sptSummary;

    /**
     * inline=true means sptPict elements sit directly under Results as repeated siblings with no
     * wrapper, and each one becomes a SptPict in document order. When no such element occurs the
     * list stays null rather than empty.
     */
    @ElementList(inline=true, name="sptPict", required=false)
    public List<SptPict> sptPict;

    @ElementList(inline=true, name="sptKuchiPict", required=false)
    public List<SptKuchiPict> sptKuchiPict;

    /**
     * Address and post code are separate plain strings, and neither is checked against the other
     * or against area.
     */
    @Element(name="address", required=false)
    public String address;

    @Element(name="postCode", required=false)
    public String postCode;

    /**
     * A nested object holding its own number and memo, unlike the inquiry and reservation numbers
     * further down, which are plain string pairs.
     */
    @Element(name="sptTelNo", required=false)
    public SptTelNo sptTelNo;

    /**
     * Each entry is a kind/info pair, and the list keeps every entry in order without grouping, so
     * the same kind can appear several times.
     */
    @ElementList(inline=true, name="category", required=false)
    public List<Category> category;

    @ElementList(inline=true, name="trafficInfo", required=false)
    public List<TrafficInfo> trafficInfo;

    /**
     * period, price, facility and otherInfo follow the same pattern as category: repeated siblings
     * mapped to small text records, with the list null when none occur.
     */
    @ElementList(inline=true, name="period", required=false)
    public List<Period> period;

    @ElementList(inline=true, name="price", required=false)
    public List<Price> price;

    @ElementList(inline=true, name="facility", required=false)
    public List<Facility> facility;

    @ElementList(inline=true, name="otherInfo", required=false)
    public List<OtherInfo> otherInfo;

    @Element(name="inquiryTelNo", required=false)
    public String inquiryTelNo;

    @Element(name="inquiryTelNoMemo", required=false)
    public String inquiryTelNoMemo;

    @Element(name="reservationTelNo", required=false)
    public String reservationTelNo;

    @Element(name="reservationTelNoMemo", required=false)
    public String reservationTelNoMemo;

    @Element(name="hpUrl", required=false)
    public String hpUrl;

    @Element(name="visitTimes", required=false)
    public VisitTimes visitTimes;

    /**
     * Kept as text rather than a number, so any numeric use needs the caller to parse it and
     * handle text that is not a number.
     */
    @Element(name="totalKuchikomiRating", required=false)
    public String totalKuchikomiRating;

    /**
     * The element name uses a lowercase k and must match exactly, because XML names are
     * case-sensitive; an element spelled totalKuchikomiCount would be skipped and this would stay
     * 0.
     */
    @Element(name="totalkuchikomiCount", required=false)
    public int totalkuchikomiCount;

    /**
     * Each review comes from a repeated sptKuchikomi sibling; its pictures are read from a nested
     * list inside the review, not from this level.
     */
    @ElementList(inline=true, name="sptKuchikomi", required=false)
    public List<SptKuchikomi> sptKuchikomi;

    /**
     * Every entry carries its own inline room list, so the structure is two levels deep: hotels,
     * then rooms within each hotel.
     */
    @ElementList(inline=true, name="localHotelInfo", required=false)
    public List<LocalHotelInfo> localHotelInfo;

    @Element(name="fooMooDetailUrl", required=false)
    public String fooMooDetailUrl;

    @Element(name="fooMooCouponUrl", required=false)
    public String fooMooCouponUrl;

    @Element(name="wifiHikariStation", required=false)
    public String wifiHikariStation;

    @Element(name="webLinkUrl", required=false)
    public String webLinkUrl;

    /**
     * Both flags are ints rather than booleans, and an absent flag reads as 0.
     */
    @Element(name="tourRoyalFlg", required=false)
    public int tourRoyalFlg;

    @Element(name="grmtPlaceFlg", required=false)
    public int grmtPlaceFlg;

    @Element(name="sptType", required=false)
    public SptType sptType;

    @Element(name="graphEvalSatisfaction", required=false)
    public GraphEvalSatisfaction graphEvalSatisfaction;

    @Element(name="graphTravelType", required=false)
    public GraphTravelType graphTravelType;

    @Element(name="graphEvalGourmet", required=false)
    public GraphEvalGourmet graphEvalGourmet;

    @Element(name="trendOfVisitors", required=false)
    public TrendOfVisitors trendOfVisitors;

    /**
     * These two fields have no Simple XML annotation, so the parser never fills them; they stay
     * null unless code assigns them, yet toString still prints them.
     */
    public String lastUpdateDate;
    public String place;


    /**
     * Concatenates every field into one line. Strings are wrapped in single quotes, so a null
     * string prints as 'null' while a null object or list prints as a bare null. None of the
     * nested classes overrides toString, so objects and list entries print as the class name, @
     * and a hash, not their contents. A field added to the class appears here only if it is added
     * by hand.
     */
    @Override
    public String toString() {
        return "SpotDetail{" +
                "numberOfResults=" + numberOfResults +
                ", count=" + count +
                ", displayFrom=" + displayFrom +
                ", sptName='" + sptName + '\'' +
                ", exLrgGenreCd='" + exLrgGenreCd + '\'' +
                ", middleGenreCd='" + middleGenreCd + '\'' +
                ", smallGenreCd='" + smallGenreCd + '\'' +
                ", exLrgGenreName='" + exLrgGenreName + '\'' +
                ", middleGenreName='" + middleGenreName + '\'' +
                ", smallGenreName='" + smallGenreName + '\'' +
                ", area=" + area +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", comment='" + comment + '\'' +
                ", sptSummary='" + sptSummary + '\'' +
                ", sptPict=" + sptPict +
                ", sptKuchiPict=" + sptKuchiPict +
                ", address='" + address + '\'' +
                ", postCode='" + postCode + '\'' +
                ", sptTelNo=" + sptTelNo +
                ", category=" + category +
                ", trafficInfo=" + trafficInfo +
                ", period=" + period +
                ", price=" + price +
                ", facility=" + facility +
                ", otherInfo=" + otherInfo +
                ", inquiryTelNo='" + inquiryTelNo + '\'' +
                ", inquiryTelNoMemo='" + inquiryTelNoMemo + '\'' +
                ", reservationTelNo='" + reservationTelNo + '\'' +
                ", reservationTelNoMemo='" + reservationTelNoMemo + '\'' +
                ", hpUrl='" + hpUrl + '\'' +
                ", visitTimes=" + visitTimes +
                ", totalKuchikomiRating='" + totalKuchikomiRating + '\'' +
                ", totalkuchikomiCount=" + totalkuchikomiCount +
                ", sptKuchikomi=" + sptKuchikomi +
                ", localHotelInfo=" + localHotelInfo +
                ", fooMooDetailUrl='" + fooMooDetailUrl + '\'' +
                ", fooMooCouponUrl='" + fooMooCouponUrl + '\'' +
                ", wifiHikariStation='" + wifiHikariStation + '\'' +
                ", webLinkUrl='" + webLinkUrl + '\'' +
                ", tourRoyalFlg=" + tourRoyalFlg +
                ", grmtPlaceFlg=" + grmtPlaceFlg +
                ", sptType=" + sptType +
                ", graphEvalSatisfaction=" + graphEvalSatisfaction +
                ", graphTravelType=" + graphTravelType +
                ", graphEvalGourmet=" + graphEvalGourmet +
                ", trendOfVisitors=" + trendOfVisitors +
                ", lastUpdateDate='" + lastUpdateDate + '\'' +
                ", place='" + place + '\'' +
                '}';
    }

    /**
     * Names and codes for each level are separate optional fields filled independently; regionName
     * has no matching code field.
     */
    @Root(name="area", strict=false)
    public static class Area implements Serializable {
        @Element(name="prefectureName", required=false)
        public String prefectureName;

        @Element(name="prefectureCd", required=false)
        public String prefectureCd;

        @Element(name="largeAreaName", required=false)
        public String largeAreaName;

        @Element(name="largeAreaCd", required=false)
        public String largeAreaCd;

        @Element(name="cityName", required=false)
        public String cityName;

        @Element(name="cityCd", required=false)
        public String cityCd;

        @Element(name="townName", required=false)
        public String townName;

        @Element(name="townCd", required=false)
        public String townCd;

        @Element(name="regionName", required=false)
        public String regionName;
    }

    @Root(name="sptPict", strict=false)
    public static class SptPict implements Serializable {
        @Element(name="pictUrl", required=false)
        public String pictUrl;

        @Element(name="caption", required=false)
        public String caption;
    }

    /**
     * Same shape as SptPict plus the poster's nickname, kept as its own class for the sptKuchiPict
     * elements.
     */
    @Root(name="sptKuchiPict", strict=false)
    public static class SptKuchiPict implements Serializable {
        @Element(name="pictUrl", required=false)
        public String pictUrl;

        @Element(name="caption", required=false)
        public String caption;

        @Element(name="nickname", required=false)
        public String nickname;
    }

    /**
     * Filled only when a sptTelNo element exists; otherwise the whole object is null, not an
     * object with null fields.
     */
    @Root(name="sptTelNo", strict=false)
    public static class SptTelNo implements Serializable {
        @Element(name="telNo", required=false)
        public String telNo;

        @Element(name="telNoMemo", required=false)
        public String telNoMemo;
    }

    @Root(name="category", strict=false)
    public static class Category implements Serializable {
        @Element(name="categoryKind", required=false)
        public String categoryKind;

        @Element(name="categoryInfo", required=false)
        public String categoryInfo;
    }


    /**
     * Entries keep document order. accessRouteNo is text, so sorting by it compares strings: for
     * example "10" sorts before "2".
     */
    @Root(name="trafficInfo", strict=false)
    public static class TrafficInfo implements Serializable {

        @Element(name="accessRouteNo", required=false)
        public String accessRouteNo;

        @Element(name="accessInfo", required=false)
        public String accessInfo;
    }

    /**
     * Period, Price and Facility are identical two-field kind/info records bound to different
     * element names.
     */
    @Root(name="period", strict=false)
    public static class Period implements Serializable {
        @Element(name="periodKind", required=false)
        public String periodKind;

        @Element(name="periodInfo", required=false)
        public String periodInfo;
    }

    @Root(name="price", strict=false)
    public static class Price implements Serializable {
        @Element(name="priceKind", required=false)
        public String priceKind;

        @Element(name="priceInfo", required=false)
        public String priceInfo;
    }

    @Root(name="facility", strict=false)
    public static class Facility implements Serializable {
        @Element(name="facilityKind", required=false)
        public String facilityKind;

        @Element(name="facilityInfo", required=false)
        public String facilityInfo;
    }

    /**
     * The three strings are read separately, and any of them may be null for a given entry.
     */
    @Root(name="otherInfo", strict=false)
    public static class OtherInfo implements Serializable {
        @Element(name = "infoName", required = false)
        public String infoName;

        @Element(name = "infoDetail", required = false)
        public String infoDetail;

        @Element(name = "infoMemo", required = false)
        public String infoMemo;
    }

    /**
     * Twelve separate string fields, one per numbered month element, with no array; code that
     * loops over months has to pick each field by name.
     */
    @Root(name="visitTimes")
    public static class VisitTimes implements Serializable {
        @Element(name="visitMonth1", required=false)
        public String visitMonth1;

        @Element(name="visitMonth2", required=false)
        public String visitMonth2;

        @Element(name="visitMonth3", required=false)
        public String visitMonth3;

        @Element(name="visitMonth4", required=false)
        public String visitMonth4;

        @Element(name="visitMonth5", required=false)
        public String visitMonth5;

        @Element(name="visitMonth6", required=false)
        public String visitMonth6;

        @Element(name="visitMonth7", required=false)
        public String visitMonth7;

        @Element(name="visitMonth8", required=false)
        public String visitMonth8;

        @Element(name="visitMonth9", required=false)
        public String visitMonth9;

        @Element(name="visitMonth10", required=false)
        public String visitMonth10;

        @Element(name="visitMonth11", required=false)
        public String visitMonth11;

        @Element(name="visitMonth12", required=false)
        public String visitMonth12;
    }

    /**
     * The travel date is split into travelYear, travelMonth and travelDate strings, which are
     * never combined or validated here.
     */
    @Root(name="sptKuchikomi", strict=false)
    public static class SptKuchikomi implements Serializable {
        @Element(name="title", required=false)
        public String title;

        @Element(name="travelMonth", required=false)
        public String travelMonth;

        @Element(name="travelDate", required=false)
        public String travelDate;

        @Element(name="travelYear", required=false)
        public String travelYear;

        @Element(name="userName", required=false)
        public String userName;

        @Element(name="sex", required=false)
        public String sex;

        @Element(name="userAge", required=false)
        public String userAge;

        @Element(name="comment", required=false)
        public String comment;

        @Element(name="titleInpTypFlg", required=false)
        public String titleInpTypFlg;

        /**
         * Not inline, so the pictures are read from a wrapping kuchikomiPicture element that holds
         * the entries, instead of from repeated siblings of the review fields.
         */
        @ElementList(name="kuchikomiPicture", required=false)
        public List<KuchikomiPicture> kuchikomiPicture;


        /**
         * Each entry inside the wrapper binds only the picture URL; any other child elements are
         * ignored because strict is false.
         */
        @Root(name="kuchikomiPicture", strict=false)
        public static class KuchikomiPicture implements Serializable {
            @Element(name="pictUrl", required=false)
            public String pictUrl;
        }
    }

    /**
     * Every field is an optional string, including identifiers and dates, so no format checks
     * happen during parsing.
     */
    @Root(name="localHotelInfo", strict=false)
    public static class LocalHotelInfo implements Serializable {
        @Element(name = "hotelId", required = false)
        public String hotelId;

        @Element(name = "hotelName", required = false)
        public String hotelName;

        @Element(name = "publishDate", required = false)
        public String publishDate;

        @Element(name = "notifyDuration", required = false)
        public String notifyDuration;

        @Element(name = "hotelComment", required = false)
        public String hotelComment;

        @Element(name = "planName", required = false)
        public String planName;

        @Element(name = "planCD", required = false)
        public String planCD;

        @Element(name = "title", required = false)
        public String title;

        @Element(name = "accessCar", required = false)
        public String accessCar;

        @Element(name = "accessCarMemo", required = false)
        public String accessCarMemo;

        @Element(name = "accessTrainBuss", required = false)
        public String accessTrainBuss;

        @Element(name = "accessTrainBussMemo", required = false)
        public String accessTrainBussMemo;

        @Element(name = "accessOnFoot", required = false)
        public String accessOnFoot;

        @Element(name = "accessOnFootMemo", required = false)
        public String accessOnFootMemo;

        /**
         * Repeated room siblings inside one localHotelInfo element are collected here, separately
         * for each hotel.
         */
        @ElementList(inline = true, name = "room", required = false)
        public List<Room> room;

        @Element(name = "supplement", required = false)
        public String supplement;

        @Element(name = "publishPicture", required = false)
        public String publishPicture;


        @Root(name = "room", strict = false)
        public static class Room implements Serializable {
            @Element(name = "roomCD", required = false)
            public String roomCD;

            @Element(name = "roomTypeName", required = false)
            public String roomTypeName;

            @Element(name = "roomType", required = false)
            public String roomType;

            /**
             * The plan price is text, not a number, so it needs parsing before any arithmetic or
             * comparison.
             */
            @Element(name = "planPrice", required = false)
            public String planPrice;
        }
    }

    /**
     * Five int flags, each 0 when its element is missing; a non-zero value is whatever number the
     * response sends.
     */
    @Root(name="sptType", strict=false)
    public static class SptType implements Serializable {
        @Element(name = "compOneFlg", required = false)
        public int compOneFlg;

        @Element(name = "compLoneFlg", required = false)
        public int compLoneFlg;

        @Element(name = "compCoupleFlg", required = false)
        public int compCoupleFlg;

        @Element(name = "compFriendsFlg", required = false)
        public int compFriendsFlg;

        @Element(name = "compSeniorFlg", required = false)
        public int compSeniorFlg;
    }

    /**
     * Five ints read separately; no totals or percentages are derived here, and a missing score
     * reads as 0.
     */
    @Root(name="graphEvalSatisfaction", strict=false)
    public static class GraphEvalSatisfaction implements Serializable {
        @Element(name = "satisfaction01", required = false)
        public int satisfaction01;

        @Element(name = "satisfaction02", required = false)
        public int satisfaction02;

        @Element(name = "satisfaction03", required = false)
        public int satisfaction03;

        @Element(name = "satisfaction04", required = false)
        public int satisfaction04;

        @Element(name = "satisfaction05", required = false)
        public int satisfaction05;
    }

    /**
     * Floats rather than ints, so a fractional value such as 12.5 parses as is, and a missing
     * value reads as 0.0f.
     */
    @Root(name="graphTravelType", strict=false)
    public static class GraphTravelType implements Serializable {
        @Element(name="typeOne", required=false)
        public float typeOne;

        @Element(name="typeLone", required=false)
        public float typeLone;

        @Element(name="typeCouple", required=false)
        public float typeCouple;

        @Element(name="typeFriends", required=false)
        public float typeFriends;

        @Element(name="typeSenior", required=false)
        public float typeSenior;
    }

    /**
     * Unlike the satisfaction graph, these gourmet values stay as strings, so the caller has to
     * convert them before plotting.
     */
    @Root(name="graphEvalGourmet", strict=false)
    public static class GraphEvalGourmet implements Serializable {
        @Element(name = "gourmetTaste", required = false)
        public String gourmetTaste;

        @Element(name = "gourmetAtmosphere", required = false)
        public String gourmetAtmosphere;

        @Element(name = "gourmetService", required = false)
        public String gourmetService;

        @Element(name = "gourmetPlace", required = false)
        public String gourmetPlace;

        @Element(name = "gourmetPrice", required = false)
        public String gourmetPrice;
    }

    /**
     * Groups seven optional sub-objects, each mapped from its own child element, and any of them
     * can be null independently of the others.
     */
    @Root(name="trendOfVisitors", strict=false)
    public static class TrendOfVisitors implements Serializable {
        /**
         * The field name repeats its type name; the annotation supplies the element name
         * numberOfPeople, so renaming the field does not change parsing.
         */
        @Element(name="numberOfPeople", required=false)
        public NumberOfPeople NumberOfPeople;

        @Element(name="ageOfChild", required=false)
        public AgeOfChild ageOfChild;

        @Element(name="sex", required=false)
        public Sex sex;

        @Element(name="ages", required=false)
        public Ages ages;

        @Element(name="hours", required=false)
        public Hours hours;

        @Element(name="congestion", required=false)
        public Congestion congestion;

        @Element(name="priceRange", required=false)
        public PriceRange priceRange;


        /**
         * NumberOfPeople, AgeOfChild, Sex, Ages and Congestion each map five string fields one to
         * one from elements of the same names, and nothing here interprets the numeric suffixes.
         */
        @Root(name="numberOfPeople", strict=false)
        public static class NumberOfPeople implements Serializable {
            @Element(name="numberOfPeople10", required=false)
            public String numberOfPeople10;

            @Element(name="numberOfPeople20", required=false)
            public String numberOfPeople20;

            @Element(name="numberOfPeople30", required=false)
            public String numberOfPeople30;

            @Element(name="numberOfPeople40", required=false)
            public String numberOfPeople40;

            @Element(name="numberOfPeople50", required=false)
            public String numberOfPeople50;
        }

        @Root(name="ageOfChild", strict=false)
        public static class AgeOfChild implements Serializable {
            @Element(name="ageOfChild10", required=false)
            public String ageOfChild10;

            @Element(name="ageOfChild20", required=false)
            public String ageOfChild20;

            @Element(name="ageOfChild30", required=false)
            public String ageOfChild30;

            @Element(name="ageOfChild40", required=false)
            public String ageOfChild40;

            @Element(name="ageOfChild50", required=false)
            public String ageOfChild50;
        }

        @Root(name="sex", strict=false)
        public static class Sex implements Serializable {
            @Element(name="sex10", required=false)
            public String sex10;

            @Element(name="sex20", required=false)
            public String sex20;

            @Element(name="sex30", required=false)
            public String sex30;

            @Element(name="sex40", required=false)
            public String sex40;

            @Element(name="sex50", required=false)
            public String sex50;
        }

        @Root(name="ages", strict=false)
        public static class Ages implements Serializable {
            @Element(name="ages10", required=false)
            public String ages10;

            @Element(name="ages20", required=false)
            public String ages20;

            @Element(name="ages30", required=false)
            public String ages30;

            @Element(name="ages40", required=false)
            public String ages40;

            @Element(name="ages50", required=false)
            public String ages50;
        }

        /**
         * Maps four elements; any other child of hours is skipped because strict is false.
         */
        @Root(name="hours", strict=false)
        public static class Hours implements Serializable {
            @Element(name="hours10", required=false)
            public String hours10;

            @Element(name="hours20", required=false)
            public String hours20;

            @Element(name="hours30", required=false)
            public String hours30;

            @Element(name="hours40", required=false)
            public String hours40;
        }

        @Root(name="congestion", strict=false)
        public static class Congestion implements Serializable {
            @Element(name="congestion10", required=false)
            public String congestion10;

            @Element(name="congestion20", required=false)
            public String congestion20;

            @Element(name="congestion30", required=false)
            public String congestion30;

            @Element(name="congestion40", required=false)
            public String congestion40;

            @Element(name="congestion50", required=false)
            public String congestion50;
        }

        /**
         * Holds one range object per meal, each of which may be null.
         */
        @Root(name="priceRange", strict=false)
        public static class PriceRange implements Serializable {
            @Element(name="breakfast", required=false)
            public Breakfast breakfast;

            @Element(name="lunch", required=false)
            public Lunch lunch;

            @Element(name="dinner", required=false)
            public Dinner dinner;


            /**
             * Missing bounds read as 0. For example, a breakfast element containing only
             * lowerAmount 500 gives lowerAmount 500 and upperAmount 0, so a 0 upper bound can mean
             * the bound was not given.
             */
            @Root(name="breakfast", strict=false)
            public static class Breakfast implements Serializable {
                @Element(name="lowerAmount", required=false)
                public int lowerAmount;

                @Element(name="upperAmount", required=false)
                public int upperAmount;
            }

            /**
             * Same two bounds as Breakfast, bound to the lunch element; nothing checks that
             * lowerAmount is not above upperAmount.
             */
            @Root(name="lunch", strict=false)
            public static class Lunch implements Serializable {
                @Element(name="lowerAmount", required=false)
                public int lowerAmount;

                @Element(name="upperAmount", required=false)
                public int upperAmount;
            }

            /**
             * Same shape as Lunch, bound to the dinner element, and likewise defaults to 0 for any
             * bound that is missing.
             */
            @Root(name="dinner", strict=false)
            public static class Dinner implements Serializable {
                @Element(name="lowerAmount", required=false)
                public int lowerAmount;

                @Element(name="upperAmount", required=false)
                public int upperAmount;
            }
        }
    }
}
