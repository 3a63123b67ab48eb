/*
 * Master code lists: an RMasterInfoList holds Results groups, each with a Mode and its Names. Each
 * name is an RMasterInfo pairing Code with CodeNm, and it is also a row of the RMasterInfo table.
 */
package net.brisavik.android.kankou.rest;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "RMasterInfo")
@AdditionalAnnotation.DefaultContentUri(authority = "net.brisavik.android.kankou.ryotei", path = "RMasterInfo")
public class RMasterInfo {
    //Code が 0 の場合(0:選択しない などの)
    public static final String CODE_NON_SELECT = "0";

    // sqliteに保存するアプリ側のＩＤ
    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer _id;

    // ＤＢのバージョン
    @DatabaseField(columnName = "_version", canBeNull = false)
    public String _version;

    // マスターモード
    @DatabaseField(columnName = "Mode", canBeNull = false)
    public Integer Mode;

    //Mode毎の 数値
    @DatabaseField(columnName = "Code", canBeNull = false)
    @Element
    public String Code;

    //Code に対する 表示名称
    @DatabaseField(columnName = "CodeNm", canBeNull = false)
    @Element
    public String CodeNm;

    // parseモデル
    @Root
    public static class RMasterInfoList {
        @ElementList
        public List<Results> ResultList;
    }
    // parseモデル
    @Root
    public static class Results {
        /**
         * Unnamed elements take the field name, and without required=false a missing Mode, Names
         * or Result makes the parse throw.
         */
        @Element
        public Integer Mode;
        /**
         * Parsed entries get only Code and CodeNm. Mode and _version have no XML mapping yet are
         * declared non-null, so they must be set before insert.
         */
        @ElementList
        public List<RMasterInfo> Names;
        @Element
        public String Result;
    }
}
