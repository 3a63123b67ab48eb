/*
 * Stand-in for com.tojc.ormlite.android's MatcherController (not served): maps content URIs to the
 * tables of @DatabaseTable classes. Each class's @DefaultContentUri gives authority and path; the
 * pattern "" serves the path itself and "#" one row of it by _id.
 */
package com.tojc.ormlite.android.framework;

import android.content.UriMatcher;
import android.net.Uri;

import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MatcherController {

    /** One registered pattern: the table it serves and whether it names one row. */
    public static final class Pattern {
        public final String table;
        public final boolean item;
        public final String mimeType;
        public final Uri contentUri;

        Pattern(String table, boolean item, String mimeType, Uri contentUri) {
            this.table = table;
            this.item = item;
            this.mimeType = mimeType;
            this.contentUri = contentUri;
        }
    }

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Map<Integer, Pattern> mPatterns = new HashMap<>();

    public MatcherController add(Class<?> clazz, MimeTypeVnd.SubType subType, String pattern, int patternCode) {
        AdditionalAnnotation.DefaultContentUri uri = clazz.getAnnotation(AdditionalAnnotation.DefaultContentUri.class);
        if (uri == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @DefaultContentUri");
        }
        if (mPatterns.containsKey(patternCode)) {
            throw new IllegalArgumentException("pattern code " + patternCode + " used twice");
        }
        DatabaseTable table = clazz.getAnnotation(DatabaseTable.class);
        String tableName = table != null && table.tableName().length() > 0
                ? table.tableName() : clazz.getSimpleName().toLowerCase(Locale.US);
        String path = pattern.length() == 0 ? uri.path() : uri.path() + "/" + pattern;
        mMatcher.addURI(uri.authority(), path, patternCode);
        String mimeType = subType.mPrefix + "/vnd." + uri.authority() + "." + uri.path();
        Uri contentUri = new Uri.Builder().scheme("content").authority(uri.authority()).appendPath(uri.path()).build();
        mPatterns.put(patternCode, new Pattern(tableName, subType == MimeTypeVnd.SubType.ITEM, mimeType, contentUri));
        return this;
    }

    /** The pattern that a URI matches; IllegalArgumentException when none does. */
    public Pattern match(Uri uri) {
        Pattern pattern = mPatterns.get(mMatcher.match(uri));
        if (pattern == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return pattern;
    }
}
