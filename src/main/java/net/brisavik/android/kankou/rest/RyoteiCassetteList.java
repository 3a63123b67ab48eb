package net.brisavik.android.kankou.rest;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.List;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Cassette retrieval result
 *
 */
@Root(name = "Results", strict = false)
public class RyoteiCassetteList extends JalanRestClient.RyoteiResults {

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "Cassette" changes.
     */
    @ElementList(required = false, name = "Cassette", inline = true)
    @Path("Ryotei/Cassettes")
    public List<Cassette> cassettes;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "NumOfResults" changes.
     */
    @Element(required = false, name = "NumOfResults")
    @Path("Ryotei/")
    public int numberOfResults;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "DisplayFrom" changes.
     */
    @Element(required = false, name = "DisplayFrom")
    @Path("Ryotei/")
    public int displayFrom;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "DisplayPerPage" changes.
     */
    @Element(required = false, name = "DisplayPerPage")
    @Path("Ryotei/")
    public int displayPerPage;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "RyoteiID" changes.
     */
    @Element(required = false, name = "RyoteiID")
    public String ryoteiId;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "Cassette" changes.
     */
    @DatabaseTable(tableName = "RyoteiCassette")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RyoteiCassette")
    @Root(name = "Cassette", strict = false)
    public static class Cassette {

        /**
         * DB-use primary key The value is not there when saving data for the first time.
         */
        @DatabaseField(columnName = "_id", generatedId = true)
        public Integer _id;

        /**
         * RyoteiCassette id.
         */
        @Element(required = false, name = "CassetteID")
        @DatabaseField(columnName = "cassetteId")
        public String cassetteId;
        /**
         * Cassette release classification
         * 0: private
         * 1: public
         */
        @Element(required = false, name = "OpenFlg")
        @DatabaseField(columnName = "openFlag")
        public String openFlag;
        /**
         * Cassette type, one of the CASSETTE_TYPE_* constants.
         */
        @Element(required = false, name = "CassetteType")
        @DatabaseField(columnName = "cassetteType")
        public int cassetteType;
        /**
         * Comments.
         */
        @Element(required = false, name = "Comment")
        @DatabaseField(columnName = "comment")
        public String comment;
        /**
         * Visit date.
         */
        @Element(required = false, name = "VisitDate")
        @DatabaseField(columnName = "visitDate")
        public String visitDate;
        /**
         * Visit order.
         */
        @Element(required = false, name = "VisitOrder")
        @DatabaseField(columnName = "visitOrder")
        public Integer visitOrder;
        /**
         * Start time.
         */
        @Element(required = false, name = "StartTime")
        @DatabaseField(columnName = "startTime")
        public String startTime;
        /**
         * Finish time.
         */
        @Element(required = false, name = "EndTime")
        @DatabaseField(columnName = "endTime")
        public String endTime;

        /**
         * Primary key in the Ryotei DB.
         */
        @DatabaseField(columnName = "ryoteiId")
        public String ryoteiId;

        /**
         * Set when registering TransportCassetteType.
         */
        @Element(required = false, name = "TransportationKbn")
        @Path("Transportation/")
        @DatabaseField(columnName = "transportationKbn")
        public int transportationKbn;
        /**
         * Set when registering TransportCassetteType.
         */
        @Element(required = false, name = "ArrivalPlace")
        @Path("Transportation/")
        @DatabaseField(columnName = "arrivalPlace")
        public String arrivalPlace;
        /**
         * Set when registering TransportCassetteType.
         */
        @Element(required = false, name = "DeparturePlace")
        @Path("Transportation/")
        @DatabaseField(columnName = "departurePlace")
        public String departurePlace;
        /**
         * Set when registering TransportCassetteType.
         */
        @Element(required = false, name = "TransportationNm")
        @Path("Transportation/")
        @DatabaseField(columnName = "transportationName")
        public String transportationName;

        /**
         * Images in this Cassette.
         */
        @ElementList(required = false, name = "Images")
        public List<CassetteImage> imageList;
        /**
         * Contents to this Cassette.
         */
        @Element(required = false, name = "Contents")
        public CassetteContents contents;
        /**
         * Version for distinction on registration.
         */
        @DatabaseField(columnName = "_version")
        public String _version;
        /**
         * This is to indicate that it is a Cassette deleted on the application side. 1 is for deletion. 0 is for no deletion.
         */
        @DatabaseField(columnName = "deleteFlag")
        public int deleteFlag;

        /**
         * Constant for CassetteType
         * In the case of SpotCassette
         */
        public static final int CASSETTE_TYPE_SPOT = 1;
        /**
         * Constant for CassetteType
         * In the case of EventCassette
         */
        public static final int CASSETTE_TYPE_EVENT = 2;
        /**
         * Constant for CassetteType
         * In the case of HotelCassette
         */
        public static final int CASSETTE_TYPE_HOTEL = 3;
        /**
         * Constant for CassetteType
         * In the case of GourmetCassette
         */
        public static final int CASSETTE_TYPE_GOURMET = 4;
        /**
         * Constant for CassetteType
         * In the case of OriginalCassette
         */
        public static final int CASSETTE_TYPE_ORIGINAL = 5;
        /**
         * Constant for CassetteType
         * In the case of TransportCassette
         */
        public static final int CASSETTE_TYPE_TRANSPORT = 6;
        /**
         * Constant for CassetteType
         * In the case of ImgCassette
         */
        public static final int CASSETTE_TYPE_PHOTO = 7;
        /**
         * Constant for CassetteType
         * In the case of CommentCassette
         */
        public static final int CASSETTE_TYPE_COMMENT = 8;

        /**
         * Constant for OpenFlag
         * Private
         */
        public static final String OPEN_FLG_PRIVATE = "0";
        /**
         * Constant for OpenFlag
         * Public
         */
        public static final String OPEN_FLG_PUBLIC = "1";
    }

    @DatabaseTable(tableName = "RyoteiCassetteContents")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RyoteiCassetteContents")
    @Root(name = "Contents", strict = false)
    public static class CassetteContents {

        /**
         * DB-use primary key The value is not there when saving data for the first time.
         */
        @DatabaseField(columnName = "_id", generatedId = true)
        public Integer _id;

        /**
         * Id of the cassette these contents belong to.
         */
        @DatabaseField(columnName = "cassetteId")
        public String cassetteId;

        /**
         * Contents id.
         */
        @Element(required = false, name = "ContentsID")
        @DatabaseField(columnName = "contentsId")
        public String contentsId;
        /**
         * Contents name.
         */
        @Element(required = false, name = "ContentsNm")
        @DatabaseField(columnName = "contentsName")
        public String contentsName;
        /**
         * City code.
         */
        @Element(required = false, name = "ZrnCityCd")
        @DatabaseField(columnName = "cityCode")
        public String cityCode;
        /**
         * City name.
         */
        @Element(required = false, name = "CityNm")
        @DatabaseField(columnName = "cityName")
        public String cityName;
        /**
         * Prefectures code.
         */
        @Element(required = false, name = "KenCd")
        @DatabaseField(columnName = "kenCd")
        public String kenCd;
        /**
         * Prefectures name.
         */
        @Element(required = false, name = "KenNm")
        @DatabaseField(columnName = "kenNm")
        public String kenNm;
        /**
         * Large Area code.
         */
        @Element(required = false, name = "LrgCd")
        @DatabaseField(columnName = "largeAreaCode")
        public String largeAreaCode;
        /**
         * Large Area Name.
         */
        @Element(required = false, name = "LrgNm")
        @DatabaseField(columnName = "largeAreaName")
        public String largeAreaName;
        /**
         * Original spot genre code.
         */
        @Element(required = false, name = "OriginalSpotGenre")
        @DatabaseField(columnName = "originalSpotGenre")
        public String originalSpotGenre;
        /**
         * Latitude(i.e. Ido).
         */
        @Element(required = false, name = "Y")
        @DatabaseField(columnName = "latitude")
        public double latitude;
        /**
         * Longitude(i.e. Kedo).
         */
        @Element(required = false, name = "X")
        @DatabaseField(columnName = "longitude")
        public double longitude;
        /**
         * Review count.
         */
        @Element(required = false, name = "KuchikomiCnt")
        @DatabaseField(columnName = "kuchikomiCnt")
        public String kuchikomiCnt;
        /**
         * Evaluation.
         */
        @Element(required = false, name = "Eval")
        @DatabaseField(columnName = "eval")
        public String eVal;
        /**
         * Contents image's ID.
         */
        @Element(required = false, name = "ImgID")
        @DatabaseField(columnName = "imgId")
        public String imgId;
        /**
         * Contents small image's URL
         */
        @Element(required = false, name = "ImgURLS")
        @DatabaseField(columnName = "imgUrlS")
        public String imgUrlS;
        /**
         * Contents medium image's URL
         */
        @Element(required = false, name = "ImgURLM")
        @DatabaseField(columnName = "imgUrlM")
        public String imgUrlM;
        /**
         * Contents large image's URL
         */
        @Element(required = false, name = "ImgURLL")
        @DatabaseField(columnName = "imgUrlL")
        public String imgUrlL;
        /**
         * Contents extra small image's URL
         */
        @Element(required = false, name = "ImgURLXS")
        @DatabaseField(columnName = "imgUrlXs")
        public String imgUrlXs;
        /**
         * Contents extra large image's URL
         */
        @Element(required = false, name = "ImgURLXL")
        @DatabaseField(columnName = "imgUrlXl")
        public String imgUrlXl;
        /**
         * Contents 3L image's URL
         */
        @Element(required = false, name = "ImgURL3L")
        @DatabaseField(columnName = "imgUrl3l")
        public String imgUrl3l;
        /**
         * Contents 4L image's URL
         */
        @Element(required = false, name = "ImgURL4L")
        @DatabaseField(columnName = "imgUrl4l")
        public String imgUrl4l;
        /**
         * Contents description
         */
        @Element(required = false, name = "Description")
        @DatabaseField(columnName = "description")
        public String description;
        /**
         * Status
         */
        @Element(required = false, name = "Status")
        @DatabaseField(columnName = "status")
        public String status;
        /**
         * LikePictCnt
         */
        @Element(required = false, name = "LikePictCnt")
        @DatabaseField(columnName = "likePictCnt")
        public int likePictCnt;
        /**
         * Image path for use with updating
         */
        @DatabaseField(columnName = "imgUpdatePath")
        public String imgUpdatePath;
        /**
         * img delete flag
         */
        @DatabaseField(columnName = "imgDeleteFlg")
        public int imgDeleteFlg;

        /**
         * Version for distinction.
         */
        @DatabaseField(columnName = "_version")
        public String _version;
    }

    /**
     * Image for registering RyoteiCassette.
     */
    @DatabaseTable(tableName = "RyoteiCassetteImages")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RyoteiCassetteImages")
    @Root(name = "Image", strict = false)
    public static class CassetteImage {

        /**
         * DB-use primary key The value is not there when saving data for the first time.
         */
        @DatabaseField(columnName = "_id", generatedId = true)
        public Integer _id;
        /**
         * Set when parsing. Please set the actual Path/URL. This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "ImgURLS" changes.
         */
        @Element(required = false, name = "ImgURLS")
        @DatabaseField(columnName = "imgUrlS")
        public String imgUrlS;
        /**
         * Set when parsing. Please set the actual Path/URL. This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "ImgURLM" changes.
         */
        @Element(required = false, name = "ImgURLM")
        @DatabaseField(columnName = "imgUrlM")
        public String imgUrlM;
        /**
         * Set when parsing. Please set the actual Path/URL. This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "ImgURLL" changes.
         */
        @Element(required = false, name = "ImgURLL")
        @DatabaseField(columnName = "imgUrlL")
        public String imgUrlL;
        /**
         * Set when parsing. Please set the actual Path/URL. This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "ImgURLXS" changes.
         */
        @Element(required = false, name = "ImgURLXS")
        @DatabaseField(columnName = "imgUrlXs")
        public String imgUrlXs;
        /**
         * Set when parsing. Please set the actual Path/URL. This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "ImgURLXL" changes.
         */
        @Element(required = false, name = "ImgURLXL")
        @DatabaseField(columnName = "imgUrlXl")
        public String imgUrlXl;
        /**
         * Set when parsing. Please set the actual Path/URL. This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "ImgURL3L" changes.
         */
        @Element(required = false, name = "ImgURL3L")
        @DatabaseField(columnName = "imgUrl3l")
        public String imgUrl3l;
        /**
         * Set when parsing. This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "ImgURL4L" changes.
         */
        @Element(required = false, name = "ImgURL4L")
        @DatabaseField(columnName = "imgUrl4l")
        public String imgUrl4l;
        /**
         * Cassette id.
         */
        @DatabaseField(columnName = "cassetteId")
        public String cassetteId;
        /**
         * Display order.
         */
        @DatabaseField(columnName = "imageOrder")
        public int imageOrder;
        /**
         * Set when parsing. Number of likes.
         */
        @Element(required = false, name = "LikePictCnt")
        @DatabaseField(columnName = "likePictCnt")
        public int likePictCnt;
        /**
         * Path for use with updating.
         */
        @DatabaseField(columnName = "imgUpdatePath")
        public String imgUpdatePath;
        /**
         * Image id.
         */
        @Element(required = false, name = "ImgID")
        @DatabaseField(columnName = "imgId")
        public String imgId;
        /**
         * Set when updating. 1 for delete, 0 for no delete.
         */
        @DatabaseField(columnName = "imgDeleteFlg")
        public int imgDeleteFlg;
        /**
         * Version for distinction.
         */
        @DatabaseField(columnName = "_version")
        public String _version;

        /**
         * ImgDeleteFlg constant.
         * 0 = no delete
         */
        public static final int IMG_DELETE_FLG_NO_DELETE = 0;
        /**
         * ImgDeleteFlg constant.
         * 1 = delete
         */
        public static final int IMG_DELETE_FLG_DELETE = 1;
    }
}
