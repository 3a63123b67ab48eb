package net.brisavik.android.kankou.util;

import android.text.TextUtils;

import net.brisavik.android.kankou.provider.CouponCategory;

/**
 * Coupon category names and geofence notification ids.
 */
public final class CouponUtil {

    /** Intent extra holding the geofence id of a coupon notification. */
    public static final String GEOFENCE_ID = "geofence_id";

    /** Category of the island campaign, the one with the banner. */
    private static final String KOINOSHIMA_CATEGORY_CODE = "kcate00007";

    private CouponUtil() {
    }

    /**
     * @return the name of a spot's category, "" for none or for the all-categories code
     */
    public static String getCategoryString(String categoryCode) {
        return getCategoryString(categoryCode, false);
    }

    /**
     * @param withAll true to name the all-categories code too (a filter's choice)
     * @return the category name, or "" when the code is unknown
     */
    public static String getCategoryString(String categoryCode, boolean withAll) {
        String[][] categories = CouponCategory.categoryStringsArray;
        for (int i = withAll ? 0 : 1; i < categories.length; i++) {
            if (TextUtils.equals(categories[i][1], categoryCode)) {
                return categories[i][0];
            }
        }
        return "";
    }

    public static boolean isKoinoshimaCode(String categoryCode) {
        return KOINOSHIMA_CATEGORY_CODE.equals(categoryCode);
    }

    /**
     * @return a request code that differs between geofence ids, so that each notification keeps
     *         its own PendingIntent
     */
    public static int createIntentIdFromGeofenceId(String geofenceId) {
        if (geofenceId == null) {
            return 0;
        }
        try {
            return Integer.parseInt(geofenceId);
        } catch (NumberFormatException e) {
            return geofenceId.hashCode();
        }
    }
}
