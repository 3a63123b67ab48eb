/*
 * Reads a page of reviews from a Results document and doubles as the ORMLite entity for the
 * RComment table. Each Review is both an XML record and a row; _id and version have no XML
 * mapping, so parsing leaves them null.
 */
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

@Root(name = "Results", strict = false)
public class RCommentList extends JalanRestClient.RyoteiResults {

    @Element(name = "DisplayFrom", required = false)
    public int displayFrom;

    @Element(name = "DisplayPerPage", required = false)
    public int displayPerPage;

    /**
     * Mapped from NumOfResults, not NumberOfResults as in HotelSearch; the element string must
     * match this feed.
     */
    @Element(name = "NumOfResults", required = false)
    public int numberOfResults;

    /**
     * Review elements sit inside a Reviews wrapper: the path reaches that element and inline lists
     * its Review children. With no reviews the list stays null.
     */
    @ElementList(name = "Review", inline = true, required = false)
    @Path("Reviews")
    public List<Review> review;

    /**
     * Same authority as the other tables, with path RComment selecting this one.
     */
    @DatabaseTable(tableName = "RComment")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RComment")
    @Root(name = "Review", strict = false)
    public static class Review {

        @DatabaseField(columnName = "_id", generatedId = true)
        public Integer _id;

        @DatabaseField(columnName = "version")
        public String version;

        @DatabaseField(columnName = "ryoteiId")
        @Element(name = "RyoteiId", required = false)
        public String ryoteiId;

        @DatabaseField(columnName = "reviewId")
        @Element(name = "ReviewId", required = false)
        public String reviewId;

        @DatabaseField(columnName = "nickName")
        @Element(name = "Nickname", required = false)
        public String nickName;

        @DatabaseField(columnName = "reviewDate")
        @Element(name = "ReviewDate", required = false)
        public String reviewDate;

        /**
         * Primitive int, so an absent flag is stored as 0, indistinguishable from an explicit 0.
         */
        @DatabaseField(columnName = "authorFlg")
        @Element(name = "AuthorFlg", required = false)
        public int authorFlg;

        @DatabaseField(columnName = "reviewComment")
        @Element(name = "ReviewComment", required = false)
        public String reviewComment;

        @DatabaseField(columnName = "capMemberId")
        @Element(name = "CapMemberId", required = false)
        public String capMemberId;
    }
}
