package net.brisavik.android.kankou.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;


/**
 * Page tracking of the coupon, push and launch pages (Page) through Adobe Analytics, and the view
 * event of the search pages (SiteCatalystPage) through Firebase Analytics.
 */
public final class AnalyticsUtils {

    /** Version code of the last launch, to tell an install, an update and a launch apart. */
    static final String LAST_VERSION_CODE_KEY = "analytics_last_version_code";

    /** Firebase event sent by trackViewContent. */
    static final String EVENT_VIEW_CONTENT = "view_content";

    private static AnalyticsUtils sInstance;

    private final Context mContext;

    private AnalyticsUtils(Application application) {
        mContext = application;
    }

    /**
     * @param application the app; null only fetches the instance made before
     * @return the one instance, or null when none was made yet and application is null
     */
    public static synchronized AnalyticsUtils getInstance(Application application) {
        if (sInstance == null && application != null) {
            sInstance = new AnalyticsUtils(application);
        }
        return sInstance;
    }

    public void trackPageView(Page page) {
        trackCouponInfoOverridesedPageView(page, null, null);
    }

    /**
     * Sends the page with the coupon category and the coupon spot, area or geofence id it shows,
     * each only when given.
     */
    public void trackCouponInfoOverridesedPageView(Page page, String couponCategory, String couponId) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("page", TextUtils.isEmpty(page.action) ? page.name : page.name + ":" + page.action);
        data.put("prop51", page.prop51);
        if (!TextUtils.isEmpty(page.events)) {
            data.put("events", page.events);
        }
        if (!TextUtils.isEmpty(couponCategory)) {
            data.put("coupon_category", couponCategory);
        }
        if (!TextUtils.isEmpty(couponId)) {
            data.put("coupon_id", couponId);
        }
        Analytics.trackState(page.title, data);
    }

    /**
     * Counts the app's start: the first start of an install, the first after an update, or a plain
     * launch.
     */
    public void fireLaunch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        int current;
        try {
            current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            current = 0;
        }
        int last = sp.getInt(LAST_VERSION_CODE_KEY, -1);
        if (last == -1) {
            trackPageView(Page.APP_INSTALL);
        } else if (last != current) {
            trackPageView(Page.APP_UPDATE);
        } else {
            trackPageView(Page.APP_LAUNCH);
        }
        sp.edit().putInt(LAST_VERSION_CODE_KEY, current).apply();
    }

    /**
     * Logs the view of a search page; nothing without an analytics instance.
     */
    public static void trackViewContent(FirebaseAnalytics analytics, SiteCatalystPage page) {
        if (analytics == null || page == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("content_type", page.channel);
        params.putString("item_id", page.pageName);
        analytics.logEvent(EVENT_VIEW_CONTENT, params);
    }
}
