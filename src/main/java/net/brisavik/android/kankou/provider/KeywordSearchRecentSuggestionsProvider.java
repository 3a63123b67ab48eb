/*
 * Recent-search provider for keyword searches, built on a library base class with a fixed
 * authority, the "keyword_" argument and MODE.
 */
package net.brisavik.android.kankou.provider;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

import jp.co.velravik.rs1.androidlib.SearchRecentSuggestionsProvider;

/**
 * キーワード検索 最近の検索履歴
 */
public final class KeywordSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    /**
     * newSuggestions passes this same authority and MODE, so records written through it reach this
     * provider; change the two together.
     */
    private final static String AUTHORITY = "net.brisavik.android.kankou.KeywordSearchRecentSuggestionsProvider";
    private final static int MODE = 1;

    /** コンストラクタ */
    public KeywordSearchRecentSuggestionsProvider() {
        super(AUTHORITY, "keyword_", MODE);
    }

    /**
     * インスタンスを取得する
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static SearchRecentSuggestions newSuggestions(Context context) {
        return new SearchRecentSuggestions(context, AUTHORITY, MODE);
    }
}
