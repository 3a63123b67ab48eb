package jp.co.velravik.rs1.androidlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.brisavik.android.kankou.provider.KeywordSearchRecentSuggestionsProvider;
import net.brisavik.android.kankou.provider.LocationSearchRecentSuggestionsProvider;
import net.brisavik.android.kankou.provider.suggest.SightseeingKeywordSearchRecentSuggestionsProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchRecentSuggestionsProviderTest {
    private static final String KEYWORD = "net.brisavik.android.kankou.KeywordSearchRecentSuggestionsProvider";
    private static final String LOCATION = "net.brisavik.android.kankou.LocationSearchRecentSuggestionsProvider";
    private static final String SIGHTSEEING = "net.brisavik.android.kankou.suggest.sightseeing";

    @Test
    public void savedQueriesAreSuggestedByTheirOwnProviderOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(KeywordSearchRecentSuggestionsProvider.class, KEYWORD);
        Robolectric.setupContentProvider(LocationSearchRecentSuggestionsProvider.class, LOCATION);
        Robolectric.setupContentProvider(SightseeingKeywordSearchRecentSuggestionsProvider.class, SIGHTSEEING);

        KeywordSearchRecentSuggestionsProvider.newSuggestions(context).saveRecentQuery("金閣寺", null);
        SightseeingKeywordSearchRecentSuggestionsProvider.newSuggestions(context).saveRecentQuery("清水寺", null);

        assertEquals("金閣寺", waitForSuggestion(context, KEYWORD, "金閣"));
        assertEquals("清水寺", waitForSuggestion(context, SIGHTSEEING, "寺"));
        assertEquals(0, suggest(context, SIGHTSEEING, "金閣").getCount());
        assertEquals(0, suggest(context, LOCATION, "").getCount());
    }

    private static Cursor suggest(Context context, String authority, String text) {
        return context.getContentResolver().query(
                Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[] {text}, null);
    }

    /** saveRecentQuery writes on its own thread. */
    private static String waitForSuggestion(Context context, String authority, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            Cursor cursor = suggest(context, authority, text);
            if (cursor.moveToFirst()) {
                String shown = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                assertEquals(shown, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
                return shown;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }
}
