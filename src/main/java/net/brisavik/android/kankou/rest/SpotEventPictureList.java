/*
 * Binds a paged picture-list response into public fields through Simple XML: three counters and a
 * list built from repeated pictuers elements, each with a nested user record. All mappings are
 * optional, so missing numbers read as 0 and missing strings, objects or the list read as null.
 * The nested classes implement Serializable so the pictures can go through Java serialization with
 * their parent.
 */
package net.brisavik.android.kankou.rest;

import java.io.Serializable;
import java.util.List;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class SpotEventPictureList extends JalanRestClient.DetailErrorResults {
    /**
     * 検索にヒットした件数
     */
    @Element(name="numberOfResults", required=false)
    public int numberOfResults;

    /**
     * Left at 0 when absent, like the other int counters, and read independently of
     * numberOfResults.
     */
    @Element(name="count", required=false)
    public int count;

    /**
     * startから取得開始
     */
    @Element(name="displayFrom", required=false)
    public int displayFrom;

    /**
     * Inline, so each pictuers element directly under the root, matched by that exact spelling,
     * becomes one Picture in document order; with none present the list stays null.
     */
    @ElementList(inline=true, name="pictuers", required=false)
    public List<Picture> pictuers;


    /**
     * JalanEventPictureリソース
     */
    @Root(name="pictuers", strict=false)
    public static class Picture implements Serializable {
        /**
         * 画像No.
         */
        @Element(name="pictNo", required=false)
        public String pictNo;

        /**
         * 画像説明
         */
        @Element(name="caption", required=false)
        public String caption;

        /**
         * 画像ID
         */
        @Element(name="pictId", required=false)
        public String pictId;

        /**
         * 画像URL
         */
        @Element(name="pictUrl", required=false)
        public String pictUrl;

        /**
         * 画像の種類
         */
        @Element(name="pictType", required=false)
        public String pictType;

        /**
         * （画像ごとの）いいねカウントUU(ユニークユーザ)
         */
        @Element(name="likeCount", required=false)
        public int likeCount;

        /**
         * 撮影日
         */
        @Element(name="takeYear", required=false)
        public String takeYear;

        /**
         * takeYear, takeMonth and takeDate remain three separate strings that are never combined
         * or validated here.
         */
        @Element(name="takeMonth", required=false)
        public String takeMonth;

        @Element(name="takeDate", required=false)
        public String takeDate;

        /**
         * ユーザ情報
         */
        @Element(name="user", required=false)
        public User user;

        /**
         * ユーザ情報
         */
        @Root(name="user", strict=false)
        public static class User implements Serializable {
            /**
             * 投稿者のニックネーム
             */
            @Element(name="nickname", required=false)
            public String nickname;

            /**
             * 投稿者の年代
             */
            @Element(name="age", required=false)
            public String age;

            /**
             * 投稿者の性別
             */
            @Element(name="sex", required=false)
            public String sex;

            /**
             * Kept as an uninterpreted string; nothing here parses or uses it.
             */
            @Element(name="searchKey", required=false)
            public String searchKey;

            /**
             * 投稿者のクチコミ件数
             */
            @Element(name="kuchikomiCount", required=false)
            public String kuchikomiCount;
        }
    }
}
