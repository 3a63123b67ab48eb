package jp.co.velravik.rs1.androidlib;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 最近の検索履歴を保存し、検索候補として返す {@link ContentProvider} です。
 * {@link android.provider.SearchRecentSuggestions} が content://AUTHORITY/suggestions に書き込み、
 * 検索候補は content://AUTHORITY/search_suggest_query で問い合わせます(selectionArgs[0] が入力中の文字列)。
 * 履歴はプロバイダごとに別のデータベース (prefix + "suggestions.db") に保存します。
 */
public class SearchRecentSuggestionsProvider extends ContentProvider {

    /** 1 行表示(クエリのみ保存) */
    public static final int DATABASE_MODE_QUERIES = 1;

    /** 2 行表示(2 行目も保存) */
    public static final int DATABASE_MODE_2LINES = 2;

    private static final String TABLE = "suggestions";
    private static final int URI_SUGGESTIONS = 1;
    private static final int URI_SEARCH_SUGGEST = 2;

    private final String mPrefix;
    private final int mMode;
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mOpenHelper;

    /**
     * @param authority このプロバイダのオーソリティ
     * @param prefix データベースファイル名の接頭辞
     * @param mode {@link #DATABASE_MODE_QUERIES} か、それに {@link #DATABASE_MODE_2LINES} を加えた値
     */
    protected SearchRecentSuggestionsProvider(final String authority, final String prefix, final int mode) {
        mPrefix = prefix;
        mMode = mode;
        mUriMatcher.addURI(authority, TABLE, URI_SUGGESTIONS);
        mUriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, URI_SEARCH_SUGGEST);
        mUriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", URI_SEARCH_SUGGEST);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), mPrefix + "suggestions.db", null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                        + "display1 TEXT UNIQUE ON CONFLICT REPLACE,display2 TEXT,query TEXT,date LONG)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
        return true;
    }

    private int match(final Uri uri) {
        final int code = mUriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        return code;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        if (match(uri) == URI_SUGGESTIONS) {
            final Cursor c = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
        final boolean twoLines = (mMode & DATABASE_MODE_2LINES) != 0;
        final String[] columns = {"0 AS " + SearchManager.SUGGEST_COLUMN_FORMAT,
                "display1 AS " + SearchManager.SUGGEST_COLUMN_TEXT_1,
                (twoLines ? "display2" : "NULL") + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_2,
                "query AS " + SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID};
        final String text = selectionArgs == null || selectionArgs.length == 0 ? "" : selectionArgs[0];
        final Cursor c;
        if (text == null || text.length() == 0) {
            c = db.query(TABLE, columns, null, null, null, null, "date DESC");
        } else {
            final String like = "%" + text + "%";
            c = twoLines
                    ? db.query(TABLE, columns, "display1 LIKE ? OR display2 LIKE ?", new String[] {like, like},
                            null, null, "date DESC")
                    : db.query(TABLE, columns, "display1 LIKE ?", new String[] {like}, null, null, "date DESC");
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(final Uri uri) {
        return match(uri) == URI_SUGGESTIONS ? "vnd.android.cursor.dir/suggestion" : SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        if (match(uri) != URI_SUGGESTIONS) {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        final long id = mOpenHelper.getWritableDatabase().insert(TABLE, "query", values);
        if (id < 0) {
            return null;
        }
        final Uri newUri = ContentUris.withAppendedId(uri, id);
        notifyChange(uri);
        return newUri;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        if (match(uri) != URI_SUGGESTIONS) {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        final int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    private void notifyChange(final Uri uri) {
        final Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }
}
