/*
 * Stand-in for com.tojc.ormlite.android's MimeTypeVnd (not served): whether a content URI
 * pattern names a whole table (DIRECTORY) or one row (ITEM), with its MIME type prefix.
 */
package com.tojc.ormlite.android.framework;

public final class MimeTypeVnd {
    private MimeTypeVnd() {
    }

    public enum SubType {
        DIRECTORY("vnd.android.cursor.dir"),
        ITEM("vnd.android.cursor.item");

        final String mPrefix;

        SubType(String prefix) {
            mPrefix = prefix;
        }
    }
}
