/*
 * Maps an XML "Results" response into a paged list of Ryotei records with Simple XML, and lets
 * each Ryotei also be stored as a row through ORMLite and exposed at a content URI. Parsing fills
 * the annotated fields. The nested Area, Contents and Theme lists are read from the XML but have
 * no columns, so they are lost when a Ryotei is saved and reloaded. A few columns (theme, version,
 * imgUpdatePath, imgDeleteFlg) have no XML mapping and keep their defaults until other code sets
 * them. Because the roots are non-strict, undeclared elements are skipped instead of failing the
 * parse.
 */
package net.brisavik.android.kankou.rest;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.io.Serializable;
import java.util.List;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Results", strict = false)
public class RyoteiSearch extends JalanRestClient.RyoteiResults {

    /**
     * These values are Strings to match the String publicationKbn field, so compare them with
     * equals rather than ==.
     */
    public static final String PUBLICATION_KBN_PUBLIC = "2";
    public static final String PUBLICATION_KBN_PRIVATE = "0";

    /**
     * Optional counters: when an element is absent the int keeps its default of 0, so a real 0
     * cannot be told apart from a missing value.
     */
    @Element(name = "NumOfResults", required = false)
    public int numberOfResults;
    @Element(name = "DisplayPerPage", required = false)
    public int displayPerPage;
    @Element(name = "DisplayFrom", required = false)
    public int displayFrom;

    /**
     * Each Ryotei element sits directly inside a "Ryoteis" wrapper element; with required=false an
     * absent wrapper leaves the list null, so callers must check before iterating.
     */
    @ElementList(name = "Ryotei", required = false, inline = true)
    @Path(value = "Ryoteis")
    public List<Ryotei> ryotei;

    /**
     * The ryotei part relies on List.toString, which prints each Ryotei in Object's default form
     * because Ryotei does not override toString.
     */
    @Override
    public String toString() {
        return "RyoteiSearch{" +
                "numberOfResults=" + numberOfResults +
                ", displayPerPage=" + displayPerPage +
                ", displayFrom=" + displayFrom +
                ", ryotei=" + ryotei +
                '}';
    }

    /**
     * Serializable lets a whole Ryotei, including its Area, Contents and Theme lists, go through
     * Java serialization; the nested classes must stay Serializable for that to succeed.
     */
    @DatabaseTable(tableName = "RyoteiSearch")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RyoteiSearch")
    @Root(name = "Ryotei", strict = false)
    public static class Ryotei implements Serializable {

        /**
         * Null until ORMLite inserts the row and assigns the generated key, so a freshly parsed
         * Ryotei has no _id.
         */
        @DatabaseField(columnName = "_id", generatedId = true)
        public Integer _id;

        /**
         * ryoteiType below is a String, so checking it against these int constants needs a
         * conversion such as Integer.parseInt or String.valueOf.
         */
        public static final int RYOTEI_TYPE_PLAN = 1;
        public static final int RYOTEI_TYPE_REPO = 2;

        @Element(name = "ImgID", required = false)
        @DatabaseField(columnName = "imgId")
        public String imgId;
        @Element(name = "ImgURLS", required = false)
        @DatabaseField(columnName = "imgUrlS")
        public String imgUrlS;
        @Element(name = "ImgURLXS", required = false)
        @DatabaseField(columnName = "imgUrlXs")
        public String imgUrlXs;
        @Element(name = "ImgURLM", required = false)
        @DatabaseField(columnName = "imgUrlM")
        public String imgUrlM;
        @Element(name = "ImgURLL", required = false)
        @DatabaseField(columnName = "imgUrlL")
        public String imgUrlL;
        @Element(name = "ImgURL3L", required = false)
        @DatabaseField(columnName = "imgUrl3L")
        public String imgUrl3L;
        @Element(name = "ImgURL4L", required = false)
        @DatabaseField(columnName = "imgUrl4L")
        public String imgUrl4L;
        @Element(name = "ImgURLXL", required = false)
        @DatabaseField(columnName = "imgUrlXl")
        public String imgUrlXl;
        @Element(name = "Title", required = false)
        @DatabaseField(columnName = "title")
        public String title;
        @Element(name = "Description", required = false)
        @DatabaseField(columnName = "description")
        public String description;
        @Element(name = "CapMemberID", required = false)
        @DatabaseField(columnName = "capMemberId")
        public String capMemberId;
        @Element(name = "Nickname", required = false)
        @DatabaseField(columnName = "nickName")
        public String nickName;
        @Element(name = "BudgetKbn", required = false)
        @DatabaseField(columnName = "budgetKbn")
        public String budgetKbn;
        @Element(name = "RyoteiID", required = false)
        @DatabaseField(columnName = "ryoteiId")
        public String ryoteiId;
        @Element(name = "RyoteiStartDate", required = false)
        @DatabaseField(columnName = "ryoteiStartDate")
        public String ryoteiStartDate;
        @Element(name = "RyoteiEndDate", required = false)
        @DatabaseField(columnName = "ryoteiEndDate")
        public String ryoteiEndDate;
        // 公開区分
        // 公開 : 2, 非公開 : 0
        @Element(name = "PublicationKbn", required = false)
        @DatabaseField(columnName = "publicationKbn")
        public String publicationKbn;
        /**
         * Not a column: the area list is parsed from the "Areas" wrapper but not persisted, so a
         * Ryotei loaded from the database has area null.
         */
        @ElementList(name = "Area", required = false, inline = true)
        @Path(value = "Areas")
        public List<Area> area;
        @Element(name = "Persons", required = false)
        @DatabaseField(columnName = "persons")
        public String persons;
        /**
         * Integer rather than int, so a missing PersonsAdt or PersonsChd stays null instead of
         * reading as 0.
         */
        @Element(name = "PersonsAdt", required = false)
        @DatabaseField(columnName = "personsAdt")
        public Integer personsAdt;
        @Element(name = "PersonsChd", required = false)
        @DatabaseField(columnName = "personsChd")
        public Integer personsChd;
        @Element(name = "ClipCnt", required = false)
        @DatabaseField(columnName = "clipCnt")
        public int clipCnt;
        @Element(name = "ContentsCnt", required = false)
        @DatabaseField(columnName = "contentsCnt")
        public int contentsCnt;
        @Element(name = "CopyCnt", required = false)
        @DatabaseField(columnName = "copyCnt")
        public int copyCnt;
        /**
         * Like area, the contents and themes lists are parse-only and are not written to the
         * database.
         */
        @ElementList(name = "Contents", required = false, inline = true)
        @Path(value = "Contentses")
        public List<Contents> contents;
        @ElementList(name = "Theme", required = false, inline = true)
        @Path(value = "Themes")
        public List<Theme> themes;
        @Element(name = "LikePictTotal", required = false)
        @DatabaseField(columnName = "likePictTotal")
        public int likePictTotal;
        @Element(name = "LikePictCnt", required = false)
        @DatabaseField(columnName = "likePictCnt")
        public int likePictCnt;
        /**
         * Column only, with no XML mapping: parsing never fills it, so it stays null unless set by
         * code outside the parser.
         */
        @DatabaseField(columnName = "theme")
        public String theme;
        // 同行区分
        @Element(name = "CompanionKbn", required = false)
        @DatabaseField(columnName = "compaionKbn")
        public String compaionKbn;
        @Element(name = "ReviewCnt", required = false)
        @DatabaseField(columnName = "reviewCnt")
        public int reviewCnt;

        // 旅程タイプ
        // プラン:1、リポ:2
        @Element(name = "RyoteiType", required = false)
        @DatabaseField(columnName = "ryoteiType")
        public String ryoteiType;

        @Element(name = "PvCnt", required = false)
        @DatabaseField(columnName = "pvCnt")
        public int pvCnt;

        @Element(name = "ReferenceCnt", required = false)
        @DatabaseField(columnName = "referenceCnt")
        public int referenceCnt;

        @Element(name = "OldRyoteiId", required = false)
        @DatabaseField(columnName = "oldRyoteiId")
        public String oldRyoteiId;

        /**
         * These three columns are also absent from the XML and keep their defaults (null, null, 0)
         * after parsing.
         */
        @DatabaseField(columnName = "version")
        public String version;

        @DatabaseField(columnName = "imgUpdatePath")
        public String imgUpdatePath;

        @DatabaseField(columnName = "imgDeleteFlg")
        public int imgDeleteFlg;
    }

    /**
     * Other child elements of Area are ignored; both fields are optional and stay null when
     * missing.
     */
    @Root(name = "Area", strict = false)
    public static class Area implements Serializable {
        @Element(name = "LrgAreaNm", required = false)
        public String lrgAreaNm;
        @Element(name = "KenNm", required = false)
        public String kenNm;
    }

    /**
     * Every field is optional; startDateTime keeps the raw string from the XML, with no date
     * parsing.
     */
    @Root(name = "Contents", strict = false)
    public static class Contents implements Serializable {
        @Element(name = "ContentsID", required = false)
        public String contentsId;
        @Element(name = "ContentsNm", required = false)
        public String contentsNm;
        @Element(name = "StartDateTime", required = false)
        public String startDateTime;
    }

    @Root(name = "Theme", strict = false)
    public static class Theme implements Serializable {
        @Text(required = false)
        public String theme;
    }
}
