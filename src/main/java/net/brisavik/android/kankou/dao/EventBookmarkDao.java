/*
 * Reads and writes event bookmarks and their pictures through the app's content provider, turning
 * cursor rows into EventDetail objects and EventDetail objects back into ContentValues. Every
 * public method first takes the Context from a weak reference and, if it has been collected, does
 * nothing and returns null, false or 0. findByEventId fills an EventDetail from BOOKMARK_COLUMNS
 * by the COL_BOOKMARK_ indices, then calls findPictureByEventId for the picture list. insert
 * writes the same data back as one bulk insert of the bookmark row followed by its picture rows.
 * Deletions and loaders all target EventBookmark.CONTENT_URI.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.provider.EventBookmark;
import net.brisavik.android.kankou.provider.EventBookmarkPicture;

public final class EventBookmarkDao {
    /**
     * Positions in BOOKMARK_COLUMNS, valid for cursors queried with that projection;
     * bookmarked_datetime at position 22 has no constant. Reordering BOOKMARK_COLUMNS means
     * changing these to match, or findByEventId reads the wrong fields.
     */
    public static final int COL_BOOKMARK_EVENT_CODE = 0;
    public static final int COL_BOOKMARK_EVENT_NAME = 1;
    public static final int COL_BOOKMARK_EVENT_GENRE_NAME = 2;
    public static final int COL_BOOKMARK_PREFECTURE_NAME = 3;
    public static final int COL_BOOKMARK_LARGE_AREA_NAME = 4;
    public static final int COL_BOOKMARK_PICTURE_URL = 5;
    public static final int COL_BOOKMARK_RATING = 6;
    public static final int COL_BOOKMARK_RATING_COUNT = 7;
    public static final int COL_BOOKMARK_SUMMARY = 8;
    public static final int COL_BOOKMARK_ZIPCODE = 9;
    public static final int COL_BOOKMARK_ADDRESS = 10;
    public static final int COL_BOOKMARK_PLACE = 11;
    public static final int COL_BOOKMARK_ACCESS = 12;
    public static final int COL_BOOKMARK_PERIOD = 13;
    public static final int COL_BOOKMARK_PERIOD_DETAIL = 14;
    public static final int COL_BOOKMARK_PRICE = 15;
    public static final int COL_BOOKMARK_SPONSOR = 16;
    public static final int COL_BOOKMARK_CONTACT = 17;
    public static final int COL_BOOKMARK_HOMEPAGE = 18;
    public static final int COL_BOOKMARK_LAST_UPDATE = 19;
    public static final int COL_BOOKMARK_X = 20;
    public static final int COL_BOOKMARK_Y = 21;

    /**
     * event_id is aliased to _id so the cursor has the _id column that Android's CursorAdapter
     * requires, while staying at position 0, where findByEventId reads it back as the event id.
     */
    public static final String[] BOOKMARK_COLUMNS = new String[] {
            "event_id AS _id",
            "event_name",
            "event_genre_name",
            "prefecture_name",
            "large_area_name",
            "picture_url",
            "rating",
            "rating_count",
            "summary",
            "zipcode",
            "address",
            "place",
            "access",
            "period",
            "period_detail",
            "price",
            "sponsor",
            "contact",
            "hp",
            "last_update",
            "x",
            "y",
            "bookmarked_datetime"
    };

    /**
     * Positions within PICTURE_COLUMNS, which findPictureByEventId projects.
     */
    public static final int COL_PICTURE_URL = 0;
    public static final int COL_PICTURE_CAPTION = 1;

    public static final String[] PICTURE_COLUMNS = new String[] {
            "picture_url",            // url
            "picture_caption",        // caption
    };

    public static final String[] PICTURE_URL_COLUMNS = new String[] {
            "picture_url",            // url
    };

    /**
     * Weak so that this DAO does not keep an Activity or other Context alive; each method checks
     * it for null before use.
     */
    private final WeakReference<Context> mContextRef;

    public EventBookmarkDao(final Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    /**
     * Returns every row of the provider's join URI with whatever columns it supplies, since
     * projection, selection and sort are all null. The caller owns and must close the cursor.
     * Returns null when the context is gone.
     */
    public Cursor query() {
        final Context context = mContextRef.get();
        if (context != null) {
            return context.getContentResolver().query(
                    EventBookmark.JOIN_CONTENT_URI, null,
                    null, null, null);
        }
        return null;
    }

    /**
     * Returns the bookmark for eventId with its pictures, or null when no row matches or the
     * context is gone. If several rows match, only the first is read.
     */
    public EventDetail findByEventId(final String eventId) {
        final Context context = mContextRef.get();
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(
                    EventBookmark.CONTENT_URI,
                    BOOKMARK_COLUMNS,
                    "event_id = ?", new String[] { eventId },
                    null);
            // The finally block closes the cursor on every return path, including the early null
            // for an empty result.
            try {
                final EventDetail detail = new EventDetail();
                if (cursor.getCount() == 0) {
                    return null;
                }
                cursor.moveToFirst();
                detail.eventId = cursor.getString(COL_BOOKMARK_EVENT_CODE);
                detail.eventName = cursor.getString(COL_BOOKMARK_EVENT_NAME);
                detail.genre = cursor.getString(COL_BOOKMARK_EVENT_GENRE_NAME);
                detail.prefectureName = cursor.getString(COL_BOOKMARK_PREFECTURE_NAME);
                detail.largeAreaName = cursor.getString(COL_BOOKMARK_LARGE_AREA_NAME);
                detail.pictureURL = cursor.getString(COL_BOOKMARK_PICTURE_URL);

                // Rating, rating count and the coordinates are copied only when the column is
                // non-NULL, so a NULL leaves the field as EventDetail initialises it rather than
                // being read through getFloat or getInt.
                if (cursor.isNull(COL_BOOKMARK_RATING) == false) {
                    detail.rating = cursor.getFloat(COL_BOOKMARK_RATING);
                }
                if (cursor.isNull(COL_BOOKMARK_RATING_COUNT) == false) {
                    detail.ratingCount = cursor.getInt(COL_BOOKMARK_RATING_COUNT);
                }

                detail.summary = cursor.getString(COL_BOOKMARK_SUMMARY);
                detail.zipcode = cursor.getString(COL_BOOKMARK_ZIPCODE);
                detail.address = cursor.getString(COL_BOOKMARK_ADDRESS);
                detail.place = cursor.getString(COL_BOOKMARK_PLACE);
                detail.access = cursor.getString(COL_BOOKMARK_ACCESS);
                detail.period = cursor.getString(COL_BOOKMARK_PERIOD);
                detail.periodDetail = cursor.getString(COL_BOOKMARK_PERIOD_DETAIL);
                detail.price = cursor.getString(COL_BOOKMARK_PRICE);
                detail.sponsor = cursor.getString(COL_BOOKMARK_SPONSOR);
                detail.contact = cursor.getString(COL_BOOKMARK_CONTACT);
                detail.hp = cursor.getString(COL_BOOKMARK_HOMEPAGE);
                detail.lastUpdate = cursor.getString(COL_BOOKMARK_LAST_UPDATE);
                if (cursor.isNull(COL_BOOKMARK_X) == false) {
                    detail.x = cursor.getInt(COL_BOOKMARK_X);
                }
                if (cursor.isNull(COL_BOOKMARK_Y) == false) {
                    detail.y = cursor.getInt(COL_BOOKMARK_Y);
                }
                // Runs a second query while this cursor is still open; that query closes its own
                // cursor. It yields null only if the context has been collected in the meantime.
                detail.pictures = findPictureByEventId(detail.eventId);

                return detail;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * True when at least one bookmark row has this event_id. Only event_id is projected, because
     * just the row count matters.
     */
    public boolean isExists(final String eventId) {
        final Context context = mContextRef.get();
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(
                    EventBookmark.CONTENT_URI,
                    new String[] { "event_id" },
                    "event_id = ?", new String[] { eventId },
                    null);
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Number of bookmark rows, counted from a one-column query over the whole table; also 0 when
     * the context is gone.
     */
    public int count() {
        final Context context = mContextRef.get();
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(
                    EventBookmark.CONTENT_URI,
                    new String[] { "event_id" },
                    null, null, null);
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Loads an event's pictures sorted by picture_order, the 1-based position that insert assigns,
     * so they come back in the order they were saved. Returns an empty list when the event has
     * none.
     */
    private ArrayList<NameValueBean> findPictureByEventId(final String eventId) {
        final Context context = mContextRef.get();
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(
                    EventBookmarkPicture.CONTENT_URI,
                    PICTURE_COLUMNS,
                    "event_id = ?", new String[] { eventId },
                    "picture_order");
            try {
                final ArrayList<NameValueBean> retList = new ArrayList<NameValueBean>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // insert writes bean.value as picture_url and bean.name as picture_caption, so
                    // the caption goes first and the URL second here to rebuild a matching bean.
                    retList.add(new NameValueBean(
                            cursor.getString(COL_PICTURE_CAPTION),
                            cursor.getString(COL_PICTURE_URL)));
                }
                return retList;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Saves detailData as a bookmark stamped with the current time, plus one row per picture, in a
     * single bulkInsert on EventBookmark.CONTENT_URI. A null detailData is ignored. How bookmark
     * rows and picture rows are told apart is left to the provider's bulkInsert.
     */
    public void insert(final EventDetail detailData) {
        if (detailData == null) {
            return;
        }

        final Context context = mContextRef.get();
        if (context != null) {
            // "HH" is the 24-hour clock, and the milliseconds follow the seconds with no
            // separator. For example, 14:05:09.123 formats as "14:05:09123". The default locale
            // and time zone apply.
            final SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ssSSS");
            // The bookmark row is added first and picture rows after it; each picture row carries
            // event_id to tie it to the bookmark.
            final ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ContentValues bookmark = new ContentValues();
            bookmark.put("event_id", detailData.eventId);
            bookmark.put("event_name", detailData.eventName);
            bookmark.put("event_genre_name", detailData.genre);
            bookmark.put("prefecture_name", detailData.prefectureName);
            bookmark.put("large_area_name", detailData.largeAreaName);
            bookmark.put("picture_url", detailData.pictureURL);
            bookmark.put("summary", detailData.summary);
            bookmark.put("rating", detailData.rating);
            bookmark.put("rating_count", detailData.ratingCount);
            bookmark.put("zipcode", detailData.zipcode);
            bookmark.put("address", detailData.address);
            bookmark.put("place", detailData.place);
            bookmark.put("access", detailData.access);
            bookmark.put("period", detailData.period);
            bookmark.put("period_detail", detailData.periodDetail);
            bookmark.put("price", detailData.price);
            bookmark.put("sponsor", detailData.sponsor);
            bookmark.put("contact", detailData.contact);
            bookmark.put("hp", detailData.hp);
            bookmark.put("last_update", detailData.lastUpdate);
            bookmark.put("y", detailData.y);
            bookmark.put("x", detailData.x);
            bookmark.put("bookmarked_datetime", dateFormat.format(new Date()));
            values.add(bookmark);

            if (detailData.pictures != null && !detailData.pictures.isEmpty()) {
                // picture_order starts at 1 and rises by one per picture in list order, so three
                // pictures get 1, 2 and 3, the order findPictureByEventId sorts by.
                int index = 1;
                for (final NameValueBean bean: detailData.pictures) {
                    final ContentValues value = new ContentValues();
                    value.put("event_id", detailData.eventId);
                    value.put("picture_url", bean.value);
                    value.put("picture_caption", bean.name);
                    value.put("picture_order", index++);
                    values.add(value);
                }
            }
            // toArray with the shared zero-length array allocates a ContentValues array of exactly
            // the list's size.
            context.getContentResolver().bulkInsert(EventBookmark.CONTENT_URI, values.toArray(EMPTY_ARRAY));
        }
    }

    /**
     * Sends an update with no values and no selection to HEADER_CONTENT_URI; what it changes is
     * decided by the provider's handling of that URI.
     */
    public void updateHeader() {
        final Context context = mContextRef.get();
        if (context != null) {
            context.getContentResolver().update(
                    EventBookmark.HEADER_CONTENT_URI, null, null, null);
        }
    }

    /**
     * Deletes every bookmark row, because the selection is null.
     */
    public void delete() {
        final Context context = mContextRef.get();
        if (context != null) {
            context.getContentResolver().delete(EventBookmark.CONTENT_URI, null, null);
        }
    }

    /**
     * Removes the bookmark for one event id; the id is bound as an argument rather than
     * concatenated into the SQL.
     */
    public void deleteByEventId(final String eventId) {
        final Context context = mContextRef.get();
        if (context != null) {
            context.getContentResolver().delete(EventBookmark.CONTENT_URI,
                    "event_id = ?", new String[] { eventId });
        }
    }

    public void deleteByEventIds(final ArrayList<String> ids) {
        final Context context = mContextRef.get();
        if (context != null) {
            // Builds one placeholder per id. For three ids the selection becomes event_id IN (?,
            // ?, ?), and the ids are bound in list order.
            StringBuilder where = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                if (i == 0) {
                    where.append("?");
                } else {
                    where.append(", ?");
                }
            }

            context.getContentResolver().delete(EventBookmark.CONTENT_URI,
                    "event_id IN (" + where.toString() + ")", ids.toArray(new String[0]));
        }
    }

    /**
     * Returns a loader over BOOKMARK_COLUMNS. With hasPosition, only rows whose x and y are both
     * above 0 are included; rows where either is NULL are also left out, because a comparison with
     * NULL is not true in SQL. Returns null when the context is gone.
     */
    public Loader<Cursor> getCursorLoader(final boolean hasPosition) {
        final Context context = mContextRef.get();
        if (context != null) {
            if (hasPosition) {
                return new CursorLoader(context, EventBookmark.CONTENT_URI,
                        BOOKMARK_COLUMNS, "x > 0 AND y > 0", null, null);
            } else {
                return new CursorLoader(context, EventBookmark.CONTENT_URI,
                        BOOKMARK_COLUMNS, null, null, null);
            }
        }
        return null;
    }

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];
}
