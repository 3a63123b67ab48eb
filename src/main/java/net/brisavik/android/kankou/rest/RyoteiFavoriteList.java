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
import org.simpleframework.xml.Text;

/**
 * Favorite List.
 */
@Root(name = "Results", strict = false)
public class RyoteiFavoriteList extends JalanRestClient.RyoteiResults {
    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "Ryotei" changes.
     */
    @ElementList(required = false, name = "Ryotei", inline = true)
    @Path("Ryoteis")
    public List<RyoteiFavorite> ryotei;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "NumOfResults" changes.
     */
    @Element(required = false, name = "NumOfResults")
    public int numberOfResults;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "DisplayFrom" changes.
     */
    @Element(required = false, name = "DisplayFrom")
    public int displayFrom;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "DisplayPerPage" changes.
     */
    @Element(required = false, name = "DisplayPerPage")
    public int displayPerPage;

    /**
     * This is the element for parsing on the strainer in order to reflect the DB so be careful if for example, name = "Ryotei" changes.
     */
    @DatabaseTable(tableName = "RyoteiSearch")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RyoteiFavorite")
    @Root(name = "Ryotei", strict = false)
    public static class RyoteiFavorite {

        /**
         * DB-use primary key The value is not there when saving data for the first time.
         */
        @DatabaseField(columnName = "_id", generatedId = true)
        public Integer _id;
        /**
         * Ryotei id.
         */
        @Element(required = false, name = "RyoteiID")
        @DatabaseField(columnName = "ryoteiId")
        public String ryoteiId;
        /**
         * Previous version's id.
         */
        @DatabaseField(columnName = "oldRyoteiId")
        @Element(required = false, name = "OldRyoteiId")
        public String oldRyoteiId;
        /**
         * Public Classification.
         */
        @DatabaseField(columnName = "publicationKbn")
        @Element(required = false, name = "PublicationKbn")
        public String publicationKbn;
        /**
         * Ryotei Type.
         */
        @DatabaseField(columnName = "ryoteiType")
        @Element(required = false, name = "RyoteiType")
        public String ryoteiType;
        /**
         * Ryotei start date.
         */
        @DatabaseField(columnName = "ryoteiStartDate")
        @Element(required = false, name = "RyoteiStartDate")
        public String ryoteiStartDate;
        /**
         * Ryotei end date.
         */
        @DatabaseField(columnName = "ryoteiEndDate")
        @Element(required = false, name = "RyoteiEndDate")
        public String ryoteiEndDate;
        /**
         * Title.
         */
        @DatabaseField(columnName = "title")
        @Element(required = false, name = "Title")
        public String title;
        /**
         * Nickname of the Capped Member.
         */
        @DatabaseField(columnName = "nickName")
        @Element(required = false, name = "Nickname")
        public String nickName;
        /**
         * Capped Member ID.
         */
        @DatabaseField(columnName = "capMemberId")
        @Element(required = false, name = "CapMemberID")
        public String capMemberId;
        /**
         * Description
         */
        @DatabaseField(columnName = "description")
        @Element(required = false, name = "Description")
        public String description;
        /**
         * Image ID.
         */
        @Element(required = false, name = "ImgID")
        public String imgId;
        /**
         * Small-sized image URL.
         */
        @Element(required = false, name = "ImgURLS")
        public String imgUrlS;
        /**
         * Medium-sized image URL.
         */
        @Element(required = false, name = "ImgURLM")
        public String imgUrlM;
        /**
         * Large size image URL.
         */
        @Element(required = false, name = "ImgURLL")
        public String imgUrlL;
        /**
         * Very small image URL.
         */
        @Element(required = false, name = "ImgURLXS")
        public String imgUrlXs;
        /**
         * Extra large image URL.
         */
        @Element(required = false, name = "ImgURLXL")
        @DatabaseField(columnName = "imgUrlXl")
        public String imgUrlXl;
        /**
         * 3L size image URL.
         */
        @Element(required = false, name = "ImgURL3L")
        public String imgUrl3L;
        /**
         * 4L size image URL.
         */
        @Element(required = false, name = "ImgURL4L")
        public String imgUrl4L;
        /**
         * Total of like feature.
         */
        @DatabaseField(columnName = "likePictTotal")
        @Element(required = false, name = "LikePictCnt")
        public int likePictCnt;
        /**
         * Total reference count.
         */
        @DatabaseField(columnName = "referenceCnt")
        @Element(required = false, name = "ReferenceCnt")
        public int referenceCnt;
        /**
         * Sightseeing, travel theme.
         */
        @DatabaseField(columnName = "theme")
        public String theme;
        /**
         * Sightseeing, travel theme.
         */
        @ElementList(required = false, name = "Theme", inline = true)
        @Path("Themes")
        public List<Theme> themes;
        /**
         * Theme, event information.
         */
        @ElementList(required = false, name = "Contents", inline = true)
        @Path("Contentses")
        public List<Contents> contents;
        /**
         * Prefecture, area information.
         */
        @ElementList(required = false, name = "Area", inline = true)
        @Path("Areas")
        public List<Area> area;
        /**
         * Travel companion classification.
         */
        @DatabaseField(columnName = "compaionKbn")
        @Element(required = false, name = "CompanionKbn")
        public String compaionKbn;
        /**
         * Budget Classification.
         */
        @DatabaseField(columnName = "budgetKbn")
        @Element(required = false, name = "BudgetKbn")
        public String budgetKbn;
        /**
         * PV total.
         */
        @DatabaseField(columnName = "pvCnt")
        @Element(required = false,name = "PvCnt")
        public int pvCnt;
        /**
         * Total number of comments.
         */
        @DatabaseField(columnName = "reviewCnt")
        @Element(required = false, name = "CommentCnt")
        public int commentCnt;
        /**
         * Total number of contents used.
         */
        @DatabaseField(columnName = "contentsCnt")
        @Element(required = false, name = "ContentsCnt")
        public int contentsCnt;
        @DatabaseField(columnName = "clipCnt")
        @Element(required = false, name = "ClipCnt")
        public int clipCnt;
        /**
         * Duplicate Count.
         */
        @DatabaseField(columnName = "copyCnt")
        @Element(required = false, name = "CopyCnt")
        public int copyCnt;
        /**
         * Number of people
         */
        @DatabaseField(columnName = "persons")
        @Element(required = false, name = "Persons")
        public int persons;
        /**
         * Number of adults.
         */
        @DatabaseField(columnName = "personsAdt")
        @Element(required = false, name = "PersonsAdt")
        public int personsAdt;
        /**
         * Number of children.
         */
        @DatabaseField(columnName = "personsChd")
        @Element(required = false, name = "PersonsChd")
        public int personsChd;
        /**
         * Version.
         */
        @DatabaseField(columnName = "version")
        public String version;
    }

    /**
     * Information of area.
     */
    @Root(name = "Area", strict = false)
    public static class Area {
        /**
         * Large Area Name.
         */
        @Element(required = false, name = "LrgAreaNm")
        public String lrgAreaNm;
        /**
         * Prefecture name.
         */
        @Element(required = false, name = "KenNm")
        public String kenNm;
    }

    /**
     * Information of theme.
     */
    @Root(name = "Theme", strict = false)
    public static class Theme {
        /**
         * Travel theme.
         */
        @Text(required = false)
        public String theme;
    }

    /**
     * Theme, event information.
     */
    @Root(name = "Contents", strict = false)
    public static class Contents {
        /**
         * Content ID.
         */
        @Element(required = false, name = "ContentsID")
        public String contentsId;
        /**
         * Contents name.
         */
        @Element(required = false, name = "ContentsNm")
        public String contentsNm;
        /**
         * Contents start date hour.
         */
        @Element(required = false, name = "StartDateTime")
        public String startDateTime;
    }

    /** Publication Category */
    public final static String PUBLICATION_KBN_PRIVATE = "0";
    /**
     * RyoteiFavorite.publicationKbn is a String, so compare its value against these constants with
     * equals, not ==. Call equals on the constant, as in PUBLICATION_KBN_PUBLIC.equals(kbn),
     * because the field is null when the PublicationKbn element is absent. Only "0" and "2" are
     * named here, so a value of "1" or any other string matches neither constant. This scheme
     * differs from Cassette.OPEN_FLG_PUBLIC, where "1" means public, so the two sets of constants
     * must not be used interchangeably.
     */
    public final static String PUBLICATION_KBN_PUBLIC = "2";
}
