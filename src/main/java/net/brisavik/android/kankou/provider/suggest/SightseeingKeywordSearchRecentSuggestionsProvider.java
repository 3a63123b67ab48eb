/*
 * Registers a recent-query suggestions provider for sightseeing keywords and builds the matching
 * SearchRecentSuggestions helper. Both use the same authority and mode constants, so queries saved
 * through the helper land in the table this provider serves.
 */
package net.brisavik.android.kankou.provider.suggest;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

import jp.co.velravik.rs1.androidlib.SearchRecentSuggestionsProvider;

public final class SightseeingKeywordSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    private static final String AUTHORITY = "net.brisavik.android.kankou.suggest.sightseeing";
    private static final int MODE = 1;

    public SightseeingKeywordSearchRecentSuggestionsProvider() {
        super(AUTHORITY, "sightseeing_keyword_", MODE);
    }

    public static SearchRecentSuggestions newSuggestions(Context context) {
        return new SearchRecentSuggestions(context, AUTHORITY, MODE);
    }
}
