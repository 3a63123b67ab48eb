package net.brisavik.android.kankou.util;

import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;

/**
 * The favourites limit shared by spots and events.
 */
public final class BookmarkUtil {

    /** Spots and events together; the screens name 100 in their limit message. */
    public static final int MAX_BOOKMARK_COUNT = 100;

    private BookmarkUtil() {
    }

    /**
     * @return true while spots and events together are fewer than the limit
     */
    public static boolean isBookmarkable(SpotBookmarkDao spotBookmarkDao, EventBookmarkDao eventBookmarkDao) {
        return spotBookmarkDao.count() + eventBookmarkDao.count() < MAX_BOOKMARK_COUNT;
    }
}
