/*
 * Pickup keywords: each Keyword element parses into an RPickup holding a word, a picture URL and a
 * spot count, and that object is also a row of the RPickup table. All three elements are required
 * by default, so a single missing one makes the parse throw. _version has no XML mapping but is
 * declared non-null, so it must be set before insert.
 */
package net.brisavik.android.kankou.rest;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "RPickup")
@AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RPickup")
@Root(name = "Keyword")
public class RPickup {
    //Code が 0 の場合(0:選択しない などの)
    public static final String CODE_NON_SELECT = "0";

    // sqliteに保存するアプリ側のＩＤ
    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer _id;

    // ＤＢのバージョン
    @DatabaseField(columnName = "_version", canBeNull = false)
    public String _version;

    // キーワード
    @DatabaseField(columnName = "word", canBeNull = false)
    @Element(name = "Word")
    public String word;

    // 画像URL
    @DatabaseField(columnName = "picture_url", canBeNull = false)
    @Element(name = "PictureUrl")
    public String pictureUrl;

    // スポット数
    @DatabaseField(columnName = "spot_count", canBeNull = false)
    @Element(name = "SpotCount")
    public String spotCount;

    // parseモデル
    @Root
    public static class Results {
        /**
         * A wrapped list of Keyword entries, not an inline one.
         */
        @ElementList
        public List<RPickup> Keywords;
    }
}
