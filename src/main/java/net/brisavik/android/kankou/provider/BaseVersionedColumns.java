package net.brisavik.android.kankou.provider;

/**
 * バージョン付きテーブルの基本カラム
 */
public interface BaseVersionedColumns {
    /** バージョン */
    String _VERSION = "_version";
}
