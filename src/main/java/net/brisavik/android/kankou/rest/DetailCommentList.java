/*
 * Maps a detail-page review response onto plain fields with Simple XML: repeated kuchikomi
 * entries, an optional summary spotEvent and paging counts, on top of whatever DetailErrorResults
 * declares. Every mapping is optional, so an absent element leaves an object field null and a
 * numeric one at 0, which reads the same as a real zero. Each kuchikomi nests its own user, place,
 * price, picture and rating records. Every type a Kuchikomi field refers to implements
 * Serializable, since one non-serializable member would make serializing a kuchikomi fail.
 */
package net.brisavik.android.kankou.rest;

import java.io.Serializable;
import java.util.List;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Unlike every nested root here, this one doesn't set strict=false, so under a strict read an
 * element mapped neither here nor in the superclass stops the parse.
 */
@Root
public class DetailCommentList extends JalanRestClient.DetailErrorResults {

    /**
     * Inline, so kuchikomi elements sit directly under the root with no wrapper; when there are
     * none the list stays null rather than empty.
     */
    @ElementList(entry = "kuchikomi", inline = true, required = false)
    public List<Kuchikomi> kuchikomi;

    /**
     * Summary for the whole place, mapped to the outer SpotEvent; the same element name inside a
     * kuchikomi maps to Kuchikomi.SpotEvent, which carries location and genre fields instead.
     */
    @Element(name = "spotEvent", required = false)
    public SpotEvent spotEvent;

    /**
     * Read into a primitive int: an absent element gives 0 and non-numeric text makes the parse
     * throw.
     */
    @Element(name = "count", required = false)
    public int count;

    @Element(name = "numberOfResults", required = false)
    public int numberOfResults;

    @Element(name = "displayFrom", required = false)
    public int displayFrom;

    @Root(name = "spotEvent", strict = false)
    public static class SpotEvent implements Serializable {

        @Element(name = "categoryType", required = false)
        public int categoryType;

        @Element(name = "odkType", required = false)
        public int odkType;

        @Element(name = "spotEventId", required = false)
        public String spotEventId;

        @Element(name = "spotEventName", required = false)
        public String spotEventName;

        @Element(name = "totalKuchikomiCount", required = false)
        public int totalKuchikomiCount;

        /**
         * Kept as text, unlike the float rating of each kuchikomi, so a non-numeric value here
         * doesn't stop the parse.
         */
        @Element(name = "totalKuchikomiRating", required = false)
        public String totalKuchikomiRating;
    }

    @Root(name = "kuchikomi", strict = false)
    public static class Kuchikomi implements Serializable {

        @Element(name = "user", required = false)
        public User user;

        /**
         * Qualified to pick the nested SpotEvent, whose fields describe location and genre rather
         * than the outer type's totals.
         */
        @Element(name = "spotEvent", required = false)
        public Kuchikomi.SpotEvent spotEvent;

        @Element(name = "postedDate", required = false)
        public String postedDate;

        @Element(name = "titleInpTypFlg", required = false)
        public int titleInpTypFlg;

        @Element(name = "title", required = false)
        public String title;

        @Element(name = "rating", required = false)
        public float rating;

        /**
         * Year, month and day arrive as three separate ints; any one that is missing reads as 0.
         */
        @Element(name = "travelYear", required = false)
        public int travelYear;

        @Element(name = "travelMonth", required = false)
        public int travelMonth;

        @Element(name = "travelDate", required = false)
        public int travelDate;

        @Element(name = "sojournTime", required = false)
        public String sojournTime;

        @Element(name = "congestion", required = false)
        public String congestion;

        /**
         * Holds separate lower and upper amounts for lunch, dinner and breakfast; a meal absent
         * from the feed leaves its field null.
         */
        @Element(name = "priceRange", required = false)
        public Kuchikomi.PriceRange priceRange;

        @Element(name = "companion", required = false)
        public String companion;

        /**
         * The annotation string, not the field name, decides the match, so this spelling has to
         * stay identical to the element in the feed.
         */
        @Element(name = "numbeOfPeople", required = false)
        public String numbeOfPeople;

        /**
         * Each repeated ageOfChild element becomes one string entry, in document order;
         * familyMembers below works the same way.
         */
        @ElementList(entry = "ageOfChild", inline = true, required = false)
        public List<String> ageOfChild;

        @ElementList(entry = "familyMembers", inline = true, required = false)
        public List<String> familyMembers;

        /**
         * Pictures repeat inline inside the kuchikomi element, so the list collects every picture
         * element found there.
         */
        @ElementList(entry = "picture", inline = true, required = false)
        public List<Kuchikomi.Picture> picture;

        @Element(name = "comment", required = false)
        public String comment;

        @Element(name = "ratingDetail", required = false)
        public Kuchikomi.RatingDetail ratingDetail;


        @Root(name = "user", strict = false)
        public static class User implements Serializable {
            @Element(name = "nickname", required = false)
            public String nickname;

            @Element(name = "sex", required = false)
            public String sex;

            @Element(name = "age", required = false)
            public String age;

            @Element(name = "kuchikomiCount", required = false)
            public String kuchikomiCount;

            @Element(name = "searchKey", required = false)
            public String searchKey;
        }

        @Root(name = "spotEvent", strict = false)
        public static class SpotEvent implements Serializable {

            @Element(name = "spotEventId", required = false)
            public String spotEventId;

            @Element(name = "spotEventName", required = false)
            public String spotEventName;

            @Element(name = "largeAreaName", required = false)
            public String largeAreaName;

            @Element(name = "prefectureName", required = false)
            public String prefectureName;

            @Element(name = "cityName", required = false)
            public String cityName;

            @Element(name = "townName", required = false)
            public String townName;

            @Element(name = "middleGenreName", required = false)
            public String middleGenreName;

            @Element(name = "smallGenreName", required = false)
            public String smallGenreName;

            @Element(name = "odkType", required = false)
            public int odkType;

            @Element(name = "categoryType", required = false)
            public int categoryType;

        }

        /**
         * The three meal types share one shape but stay separate classes because each root
         * annotation names a different element.
         */
        @Root(name = "priceRange", strict = false)
        public static class PriceRange implements Serializable {

            @Element(name = "lunch", required = false)
            public Lunch lunch;

            @Element(name = "dinner", required = false)
            public Dinner dinner;

            @Element(name = "breakfast", required = false)
            public Breakfast breakfast;

            @Root(name = "lunch", strict = false)
            public static class Lunch implements Serializable {
                /**
                 * Both bounds default to 0 when absent, so a range of 0 to 0 can also mean no
                 * data.
                 */
                @Element(name = "lowerAmount", required = false)
                public int lowerAmount;

                @Element(name = "upperAmount", required = false)
                public int upperAmount;
            }

            @Root(name = "dinner", strict = false)
            public static class Dinner implements Serializable {
                @Element(name = "lowerAmount", required = false)
                public int lowerAmount;

                @Element(name = "upperAmount", required = false)
                public int upperAmount;
            }

            @Root(name = "breakfast", strict = false)
            public static class Breakfast implements Serializable {
                @Element(name = "lowerAmount", required = false)
                public int lowerAmount;

                @Element(name = "upperAmount", required = false)
                public int upperAmount;
            }
        }

        @Root(name = "picture", strict = false)
        public static class Picture implements Serializable {

            @Element(name = "pictId", required = false)
            public String pictId;

            @Element(name = "pictNo", required = false)
            public String pictNo;

            @Element(name = "pictUrl", required = false)
            public String pictUrl;

            @Element(name = "caption", required = false)
            public String caption;

            @Element(name = "likeCount", required = false)
            public int likeCount;

            /**
             * The capture date is split like the travel date: takeYear, takeMonth and takeDate are
             * independent ints that default to 0.
             */
            @Element(name = "takeYear", required = false)
            public int takeYear;

            @Element(name = "takeMonth", required = false)
            public int takeMonth;

            @Element(name = "takeDate", required = false)
            public int takeDate;
        }

        /**
         * Each sub-rating is kept as the raw element text; no numeric conversion happens here.
         */
        @Root(name = "ratingDetail", strict = false)
        public static class RatingDetail implements Serializable {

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
    }
}
