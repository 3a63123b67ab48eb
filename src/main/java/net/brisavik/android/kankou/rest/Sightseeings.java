/*
 * Maps a "Results" XML response into a list of Kankou entries with Simple XML, and lets each
 * Kankou be stored in the "Sightseeing" table through ORMLite and a content URI. The extra-large
 * genre elements are parsed into a list that has no column, so setXLargeGenreCode must run after
 * parsing and before saving to copy them into the kankou_xlarge_genre_code column.
 */
package net.brisavik.android.kankou.rest;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Results", strict = false)
public class Sightseeings {

	private final static long serialVersionUID = 1;

	/**
	 * Unlike the optional fields, these four header elements use the default required=true, so a
	 * response missing any of them makes deserialization fail.
	 */
	@Element(name = "APIVersion")
	public String apiVersion;
    @Element(name = "NumberOfResults")
	public int numberOfResults;
	@Element(name = "DisplayFrom")
	public int displayFrom;
    @Element(name = "DisplayPerPage")
    public int displayPerPage;
	
	/**
	 * Kankou elements repeat directly under Results with no wrapper; if none are present the list
	 * stays null.
	 */
	@ElementList(name = "Kankou", required = false, inline = true)
	public List<Kankou> kankou;

    /**
     * Reads only the text content of each ExLrgGenre element.
     */
    @Root
    private static class ExLargeGenre {
        @Text(required = false)
        public String exLrgGenre;
    }

    @DatabaseTable(tableName = "Sightseeing")
    @AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "Sightseeing")
    @Root(name = "Kankou", strict = false)
    public static class Kankou {
        /**
         * DataId and DataName are required, so a Kankou lacking either fails to parse.
         */
        @DatabaseField(columnName = "kankou_code")
        @Element(name = "DataId")
        public String kankou_code;
        @DatabaseField(columnName = "kankou_name")
        @Element(name = "DataName")
        public String kankou_name;
        @DatabaseField(columnName = "kankou_middle_genre_code")
        @Element(name = "MidGenre", required = false)
        public String kankou_middle_genre_code;
        @DatabaseField(columnName = "kankou_xlarge_genre_code")
        public String kankou_xlarge_genre_code;
        @ElementList(entry = "ExLrgGenre", inline = true, type = ExLargeGenre.class, required = false)
        public List<ExLargeGenre> exLrgGenres;
        @DatabaseField(columnName = "large_area_name")
        @Element(name = "LargeArea")
        @Path("Area")
        public String large_area_name;
        @DatabaseField(columnName = "prefecture_name")
        @Element(name = "Prefecture")
        @Path("Area")
        public String prefecture_name;
        /**
         * Missing coordinates read as 0.
         */
        @DatabaseField(columnName = "x")
        @Element(name = "X", required = false)
        public int x;
        @DatabaseField(columnName = "y")
        @Element(name = "Y", required = false)
        public int y;
        @DatabaseField(columnName = "summary")
        @Element(name = "Summary", required = false)
        public String summary;
        @DatabaseField(columnName = "period")
        @Element(name = "OpenTerm", required = false)
        public String period;
        @DatabaseField(columnName = "rating")
        @Element(name = "TotalKuchikomiRating", required = false)
        public String rating;
        @DatabaseField(columnName = "rating_count")
        @Element(name = "Avg_odekakekuchikomiCnt", required = false)
        public int rating_count;
        @DatabaseField(columnName = "picture_url")
        @Element(name = "PictureURL", required = false)
        public String picture_url;

        /**
         * Joins at most the first two genres with "/": ["A","B","C"] gives "A/B" and ["A"] gives
         * "A"; a null or empty list leaves the field unchanged, and a null entry text is appended
         * by StringBuilder as "null".
         */
        public void setXLargeGenreCode() {
            if (exLrgGenres != null && exLrgGenres.size() > 0) {
                StringBuilder s = new StringBuilder();
                s.append(exLrgGenres.get(0).exLrgGenre);
                if (exLrgGenres.size() >= 2) {
                    s.append("/").append(exLrgGenres.get(1).exLrgGenre);
                }
                kankou_xlarge_genre_code = s.toString();
            }

        }
    }
}
