/*
 * Models a hotel search response in two ways: Simple XML reads the Results document into
 * HotelSearch with its list of Hotel entries, and ORMLite stores each Hotel as a row of the Hotel
 * table, reachable through a default content URI. Feed values reach the database only through
 * fields carrying both annotations. Access information, last update and area are parsed but not
 * stored, while _id and version are stored but never parsed. Every XML mapping is optional and the
 * roots are non-strict, so missing elements leave defaults and unknown ones are ignored.
 */
package net.brisavik.android.kankou.rest;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.LinkedHashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Results", strict = false)
public class HotelSearch {

    @Element(name = "APIVersion", required = false)
    public String apiVersion;

    /**
     * Missing counts read as 0, like displayFrom and displayPerPage below.
     */
    @Element(name = "NumberOfResults", required = false)
    public int numberOfResults;

    @Element(name = "DisplayFrom", required = false)
    public int displayFrom;

    @Element(name = "DisplayPerPage", required = false)
    public int displayPerPage;

    /**
     * Inline, so Hotel elements repeat directly under Results with no wrapper; a response with
     * none leaves this null.
     */
    @ElementList(name = "Hotel", inline = true, required = false)
    public List<Hotel> hotel;

    /**
     * Uses the same authority as RComment, RMasterInfo and RPickup, so in their default content
     * URIs the four tables differ only by path.
     */
    @DatabaseTable(tableName = "Hotel")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "Hotel")
    @Root(name = "Hotel", strict = false)
    public static class Hotel {

        /**
         * Assigned by the database on insert; a freshly parsed Hotel has it null.
         */
        @DatabaseField(columnName = "_id", generatedId = true)
        public Integer _id;

        /**
         * Has no XML mapping, so parsing leaves it null; it only gets a value when code sets it
         * directly.
         */
        @DatabaseField(columnName = "version")
        public String version;

        @DatabaseField(columnName = "hotelId")
        @Element(name = "HotelID", required = false)
        public String hotelId;

        @DatabaseField(columnName = "hotelDetailUrl")
        @Element(name = "HotelDetailURL", required = false)
        public String hotelDetailUrl;

        @DatabaseField(columnName = "blogFlg")
        @Element(name = "BlogFlg", required = false)
        public String blogFlg;

        @DatabaseField(columnName = "galleryOpenFlg")
        @Element(name = "GalleryOpenFlg", required = false)
        public String galleryOpenFlg;

        @DatabaseField(columnName = "hotelName")
        @Element(name = "HotelName", required = false)
        public String hotelName;

        @DatabaseField(columnName = "hotelNameKana")
        @Element(name = "HotelNameKana", required = false)
        public String hotelNameKana;

        /**
         * Each AccessInformation element becomes one entry keyed by its name attribute, with the
         * element text as the value; for example name="Station" with text "5 min" gives Station
         * mapped to 5 min. A repeated name replaces the earlier value, and the LinkedHashMap keeps
         * first-seen order. Not stored in the table.
         */
        @ElementMap(entry = "AccessInformation", inline = true, required = false, key = "name", attribute = true)
        public LinkedHashMap<String, String> accessInformation;

        /**
         * Boxed Integer, so a missing coordinate stays null here and in its column instead of
         * becoming 0.
         */
        @DatabaseField(columnName = "x")
        @Element(name = "X", required = false)
        public Integer x;

        @DatabaseField(columnName = "y")
        @Element(name = "Y", required = false)
        public Integer y;

        /**
         * Not persisted: the nested LastUpdate and Area objects have no column mapping.
         */
        @Element(name = "LastUpdate", required = false)
        public LastUpdate lastUpdate;

        @Element(name = "Area", required = false)
        public Area area;

        @DatabaseField(columnName = "hotelCaption")
        @Element(name = "HotelCaption", required = false)
        public String hotelCaption;

        @DatabaseField(columnName = "hotelCatchCopy")
        @Element(name = "HotelCatchCopy", required = false)
        public String hotelCatchCopy;

        @DatabaseField(columnName = "hotelType")
        @Element(name = "HotelType", required = false)
        public String hotelType;

        @DatabaseField(columnName = "highClass")
        @Element(name = "HighClass", required = false)
        public String highClass;

        @DatabaseField(columnName = "onsenName")
        @Element(name = "OnsenName", required = false)
        public String onsenName;

        @DatabaseField(columnName = "postCode")
        @Element(name = "PostCode", required = false)
        public String postCode;

        @DatabaseField(columnName = "hotelAddress")
        @Element(name = "HotelAddress", required = false)
        public String hotelAddress;

        @DatabaseField(columnName = "checkInTime")
        @Element(name = "CheckInTime", required = false)
        public String checkInTime;

        @DatabaseField(columnName = "checkOutTime")
        @Element(name = "CheckOutTime", required = false)
        public String checkOutTime;

        @DatabaseField(columnName = "acsSummary")
        @Element(name = "AcsSummary", required = false)
        public String acsSummary;

        @DatabaseField(columnName = "yadAdultUnitPrice")
        @Element(name = "YadAdultUnitPrice", required = false)
        public String yadAdultUnitPrice;

        @DatabaseField(columnName = "yadAdultUnitPriceUnit")
        @Element(name = "YadAdultUnitPriceUnit", required = false)
        public String yadAdultUnitPriceUnit;

        @DatabaseField(columnName = "yadPriceUnitPattern")
        @Element(name = "YadPriceUnitPattern", required = false)
        public String yadPriceUnitPattern;

        @DatabaseField(columnName = "creditCard")
        @Element(name = "CreditCard", required = false)
        public String creditCard;

        /**
         * Float stays null when absent, while numberOfRatings below is a primitive and reads 0.
         */
        @DatabaseField(columnName = "rating")
        @Element(name = "Rating", required = false)
        public Float rating;

        @DatabaseField(columnName = "numberOfRatings")
        @Element(name = "NumberOfRatings", required = false)
        public int numberOfRatings;

        @DatabaseField(columnName = "sampleRateFrom")
        @Element(name = "SampleRateFrom", required = false)
        public String sampleRateFrom;

        /**
         * The path index counts from 1 over sibling PictureURL elements. With three of them,
         * pictureUrl1 to pictureUrl3 get their text, 4 and 5 stay null, and a sixth would be
         * ignored by the non-strict root. The captions below map the same way.
         */
        @DatabaseField(columnName = "pictureUrl1")
        @Path("PictureURL[1]")
        @Text(required = false)
        public String pictureUrl1;

        @DatabaseField(columnName = "pictureUrl2")
        @Path("PictureURL[2]")
        @Text(required = false)
        public String pictureUrl2;

        @DatabaseField(columnName = "pictureUrl3")
        @Path("PictureURL[3]")
        @Text(required = false)
        public String pictureUrl3;

        @DatabaseField(columnName = "pictureUrl4")
        @Path("PictureURL[4]")
        @Text(required = false)
        public String pictureUrl4;

        @DatabaseField(columnName = "pictureUrl5")
        @Path("PictureURL[5]")
        @Text(required = false)
        public String pictureUrl5;

        @DatabaseField(columnName = "pictureCaption1")
        @Path("PictureCaption[1]")
        @Text(required = false)
        public String pictureCaption1;

        @DatabaseField(columnName = "pictureCaption2")
        @Path("PictureCaption[2]")
        @Text(required = false)
        public String pictureCaption2;

        @DatabaseField(columnName = "pictureCaption3")
        @Path("PictureCaption[3]")
        @Text(required = false)
        public String pictureCaption3;

        @DatabaseField(columnName = "pictureCaption4")
        @Path("PictureCaption[4]")
        @Text(required = false)
        public String pictureCaption4;

        @DatabaseField(columnName = "pictureCaption5")
        @Path("PictureCaption[5]")
        @Text(required = false)
        public String pictureCaption5;
    }

    /**
     * Year, month and day come from attributes of the LastUpdate element and are kept as strings.
     */
    @Root(name = "LastUpdate", strict = false)
    public static class LastUpdate {

        @Attribute(name = "year", required = false)
        public String year;

        @Attribute(name = "month", required = false)
        public String month;

        @Attribute(name = "day", required = false)
        public String day;
    }

    /**
     * Four area levels are read as child element text; any missing level stays null.
     */
    @Root(name = "Area", strict = false)
    public static class Area {

        @Element(name = "Region", required = false)
        public String region;

        @Element(name = "Prefecture", required = false)
        public String prefecture;

        @Element(name = "LargeArea", required = false)
        public String largeArea;

        @Element(name = "SmallArea", required = false)
        public String smallArea;
    }
}
