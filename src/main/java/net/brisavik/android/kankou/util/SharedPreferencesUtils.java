/*
 * Reads and writes app flags, identifiers, timestamps and a saved selection in Android
 * SharedPreferences. Most keys live in the default preferences file. The FOX_AVAILABLE,
 * COUPON_AVAILABLE and PONTA_AVAILABLE flags each use a separate file named after the key, so a
 * reader must open that same file. Update timers pair saveUpdateTime with isNeedUpdate or
 * isUpdateTimeInvalidate on the same key, and 0 means never saved. The selected spot/event list is
 * stored as Base64 Java serialization alongside a name and an image URL. The last method rewrites
 * matching http URLs to https across every preferences file in the app's data directory.
 */
package net.brisavik.android.kankou.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brisavik.android.kankou.model.SpotEventId;

/**
 * SharedPreferenceの汎用処理
 */
public final class SharedPreferencesUtils {
    /**
     * This is the sentinel that getLong returns when an update key is absent. A timestamp actually
     * stored as 0 is treated the same as never saved.
     */
    public static final long INVALIDATE = 0;
    /**
     * These keys hold full package-style strings. Changing a value leaves the timestamp saved
     * under the old key unread, which makes isNeedUpdate return true again.
     */
    public static final String AREA_UPDATE_KEY = "net.brisavik.android.kankou.area_update";
    public static final String TRAIN_LINE_UPDATE_KEY = "net.brisavik.android.kankou.train_line_update";
    public static final String MAJOR_CITY_UPDATE_KEY = "net.brisavik.android.kankou.major_city__update";
    public static final String COUPON_AREA_UPDATE_KEY = "net.brisavik.android.kankou.coupon_area_update";
    public static final String COUPON_SPOT_UPDATE_KEY = "net.brisavik.android.kankou.coupon_spot_update";
    /**
     * COUPON_AVAILABLE is both the preferences file name and the key inside that file.
     */
    public static final String COUPON_AVAILABLE = "coupon_available";
    private static final String SHOW_LOGIN_PW = "show_password";
    private static final String HAS_LOGIN = "has_login";
    private static final String IS_INTENTIONAL_LOGOUT = "is_intentional_logout";
    private static final String SC_CAP_ID = "sc_cap_id";
    private static final String SC_VID = "sc_vid";
    private static final String ALREADY_READ_CAMPAIGN_KEY = "already_read_campaign";
    public static final String FOX_AVAILABLE = "fox_available";

    // 初回起動時のチュートリアルを表示済みのフラグ
    private static final String ALREADY_DISPLAY_TUTORIAL = "already_display_tutorial";

    private static final String ALREADY_DISPLAY_PPSDK_TUTORIAL = "already_display_ppsdk_tutorial";

    private static final String ALREADY_DISPLAY_FILTER_GUIDANCE = "already_display_filter_guidance";

    // FOXの起動処理を完了しているか（してたら true、してなかったら false）
    private static final String ALREADY_COMPLETE_FOX_START = "already_complete_fox_start";

    /**
     * This is written by saveCouponLastImmediatelyPushTime as epoch milliseconds. The class has no
     * reader for it.
     */
    public static final String COUPON_LAST_IMMEDIATELY_PUSH_TIME = "coupon_last_immediately_push_time";

    public static final String KOINOSHIMA_BANNER_ENABLE = "koinoshima_banner_enable";
    private static final String RYOTEI_MASTER_INFO_UPDATED_TIME = "ryotei_master_info_updated_time";
    /**
     * This equals 86400, and isNeedUpdateRMasterInfo adds it directly to the stored value.
     */
    private static final long RYOTEI_MASTER_INFO_UPDATE_INTERVAL = 60 * 60 * 24;
    /**
     * The three selection keys are written by separate methods but removed together in
     * removeSelectedSpotEventIdList.
     */
    private static final String KEY_SELECTED_SPOT_EVENT_ID = "selected_spot_event_id";
    private static final String KEY_SELECTED_NAME = "selected_name";
    private static final String KEY_SELECTED_IMAGE_URL = "selected_image_url";
    public static final String PONTA_AVAILABLE = "ponta_available";

    // パーミッションのリクエストが行われたフラグの保存
    private static final String PERMISSION_REQUESTED = "runtime_permission_requested_first";

    private static final String PPSDK_LOCATION = "ppsdk_location";

    private SharedPreferencesUtils() {
    }

    /**
     * ログイン画面のパスワード表示の状態を取得
     *
     * @param context
     * @return パスワード表示状態
     */
    public static boolean getShowPassword(Context context) {
        // This returns false until saveShowPassword has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_LOGIN_PW, false);
    }

    /**
     * ログイン画面のパスワード表示の状態を保存
     *
     * @param context
     * @param isChecked パスワード表示状態
     */
    public static void saveShowPassword(Context context, boolean isChecked) {
        // commit writes synchronously on the caller's thread. Its boolean result is ignored here,
        // as in the other commit-based setters.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_LOGIN_PW, isChecked).commit();
    }

    /**
     * ログインしたことがあるかどうかを判断
     *
     * @param context
     * @return ログインしたことがあるかどうか
     */
    public static boolean getHasLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_LOGIN, false);
    }

    /**
     * ログインしたらtrue、ログアウトしたらfalse
     *
     * @param context
     * @param hasLogin ログイン済みかどうかのフラグ
     */
    public static void saveHasLogin(Context context, boolean hasLogin) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(HAS_LOGIN, hasLogin).commit();
    }

    /**
     * 意図的にログアウトしたかどうかを返却
     *
     * @param context
     * @return 意図的にしたかどうか
     */
    public static boolean getIsIntentionalLogout(Context context) {
        // Unlike the other flags, this one defaults to true when it has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_INTENTIONAL_LOGOUT, true);
    }

    /**
     * 意図的にログアウトしたらtrue、意図的でない場合はfalse
     *
     * @param context
     * @param isIntentionalLogout 意図的かどうかのフラグ
     */
    public static void saveIsIntentionalLogout(Context context, boolean isIntentionalLogout) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_INTENTIONAL_LOGOUT, isIntentionalLogout).commit();
    }

    /**
     * capIdを保存。
     *
     * @param context
     * @param capId capId
     */
    public static void saveCapId(Context context, String capId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SC_CAP_ID, capId).commit();
    }

    public static String getCapId(Context context) {
        // This returns null when no capId has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SC_CAP_ID, null);
    }

    /**
     * vidを保存
     *
     * @param context
     * @param vid vid
     */
    public static void saveVid(Context context, String vid) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SC_VID, vid).commit();
    }

    /**
     * 保存したvidを取得
     *
     * @param context
     * @return vid
     */
    public static String getVid(Context context) {
        // This returns null when no vid has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SC_VID, null);
    }

    public static void saveUpdateTime(Context context, String updateKey) {
        // SharedPreferenceに、アップデートの処理を行った時間を保存する
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        // The current time comes from CalendarUtils.getCalendar as epoch milliseconds and
        // overwrites any earlier value under updateKey.
        Calendar updateTime = CalendarUtils.getCalendar();
        long unixTime = updateTime.getTimeInMillis();
        editor.putLong(updateKey, unixTime);
        editor.commit();
    }

    public static boolean isNeedUpdate(Context context, String updateKey) {
        // 最終更新時間と現在との比較を行い、前回から一日以上更新があいていれば更新する
        boolean ret = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastUpdateTime = sp.getLong(updateKey, INVALIDATE);
        // For example, with a last update on day D at 10:00, wantUpdate becomes D+1 10:00. A call
        // at D+1 09:59 returns false and one at D+1 10:01 returns true. before is strict, so an
        // exact match also returns false.
        if (lastUpdateTime != INVALIDATE) { // テーブルの更新が一回も行われていない場合は必ず行う
            Calendar wantUpdate = CalendarUtils.getCalendar();
            wantUpdate.setTimeInMillis(lastUpdateTime);
            wantUpdate.add(Calendar.DATE, 1);
            Calendar cal = CalendarUtils.getCalendar();
            ret = wantUpdate.before(cal); // 「1日後」がnowより前という事は1日以上経過している
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 更新時間が保存されていないかどうか。
     *
     * @param context Context
     * @param updateKey Update key
     */
    public static boolean isUpdateTimeInvalidate(Context context, String updateKey) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastUpdateTime = sp.getLong(updateKey, INVALIDATE);
        // This is true both when the key was never written and when the stored time is 0.
        return lastUpdateTime == INVALIDATE;
    }

    public static String getAlreadyReadCampaignCodes(Context context) {
        // The stored value is a comma-separated list that ends with a comma, such as "A,B,", or
        // null if nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ALREADY_READ_CAMPAIGN_KEY, null);
    }

    /**
     * 既読キャンペーンコードを保存。 カンマで区切って複数をサポート。
     *
     * @param context Context
     * @param campaignCode キャンペーンコード
     */
    public static void saveAlreadyReadCampaignCodes(Context context, String campaignCode) {
        StringBuilder sb;
        String readCamp = SharedPreferencesUtils.getAlreadyReadCampaignCodes(context);
        // The trailing comma is appended with each code so the stored string keeps the "code,"
        // format that the reject method relies on.
        String camp = campaignCode + ",";
        if (TextUtils.isEmpty(readCamp)) {
            sb = new StringBuilder();
        } else {
            // split drops the trailing empty token, so "A,B," gives [A, B]. An existing code
            // returns early, which makes saving the same code twice a no-op. For example, "A,"
            // plus "B" gives "A,B,".
            boolean exists = Arrays.asList(readCamp.split(",")).contains(campaignCode);
            if (exists) {
                return;
            }
            sb = new StringBuilder(readCamp);
        }
        sb.append(camp);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ALREADY_READ_CAMPAIGN_KEY, sb.toString()).commit();
    }

    /**
     * 既読キャンペーンコードを削除する
     *
     * @param context Context
     * @param campaignCode キャンペーンコード
     */
    public static void rejectAlreadyReadCampaignCode(Context context, String campaignCode) {
        String readCamp = SharedPreferencesUtils.getAlreadyReadCampaignCodes(context);
        String camp = campaignCode + ",";
        if (TextUtils.isEmpty(readCamp)) {
            return;
        } else {
            boolean exists = Arrays.asList(readCamp.split(",")).contains(campaignCode);
            if (!exists) {
                return;
            }
            // This removes every occurrence of the code followed by a comma, e.g. "A,B,C," without
            // B becomes "A,C,". Removing the last code stores "".
            readCamp = readCamp.replace(camp, "");
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ALREADY_READ_CAMPAIGN_KEY, readCamp).commit();
    }

    public static boolean isFoxAvailable(Context context) {
        // This flag is kept in its own preferences file named after the key, not in the default
        // file.
        return context.getSharedPreferences(FOX_AVAILABLE, Context.MODE_PRIVATE).getBoolean(FOX_AVAILABLE, false);
    }

    public static void saveFoxAvailable(Context context, boolean foxAvailable) {
        // This writes to the same key-named file that isFoxAvailable reads, not to the default
        // file.
        context.getSharedPreferences(FOX_AVAILABLE, Context.MODE_PRIVATE).edit().putBoolean(FOX_AVAILABLE, foxAvailable).commit();
    }

    public static boolean isCouponAvailable(Context context) {
        // This flag has its own key-named file, as FOX_AVAILABLE does, and defaults to false.
        return context.getSharedPreferences(COUPON_AVAILABLE, Context.MODE_PRIVATE).getBoolean(COUPON_AVAILABLE, false);
    }

    public static void saveCouponAvailable(Context context, boolean couponAvailable) {
        context.getSharedPreferences(COUPON_AVAILABLE, Context.MODE_PRIVATE).edit().putBoolean(COUPON_AVAILABLE, couponAvailable).commit();
    }

    /**
     * FOXの起動処理が完了済みかどうか
     */
    public static boolean isAlreadyCompleteFoxStart(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALREADY_COMPLETE_FOX_START, false);
    }

    public static void saveAlreadyCompleteFoxStart(Context context, boolean alreadyCompleteFoxStart) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ALREADY_COMPLETE_FOX_START, alreadyCompleteFoxStart).commit();
    }

    /**
     * チュートリアルを表示済みかどうか
     */
    public static boolean isAlreadyDisplayTutorial(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALREADY_DISPLAY_TUTORIAL, false);
    }

    public static void saveAlreadyDisplayTutorial(Context context, boolean alreadyDisplayTutorial) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ALREADY_DISPLAY_TUTORIAL, alreadyDisplayTutorial).commit();
    }

    public static boolean isAlreadyDisplayPpsdkTutorial(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALREADY_DISPLAY_PPSDK_TUTORIAL, false);
    }

    public static void saveAlreadyDisplayPpsdkTutorial(Context context, boolean alreadyDisplayTutorial) {
        // apply updates the in-memory value at once and writes to disk asynchronously, unlike the
        // commit used by the other setters.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ALREADY_DISPLAY_PPSDK_TUTORIAL, alreadyDisplayTutorial).apply();
    }

    public static boolean isAlreadyDisplayFilterGuidance(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALREADY_DISPLAY_FILTER_GUIDANCE, false);
    }

    public static void saveAlreadyDisplayFilterGuidance(Context context, boolean alreadyDisplayFilterGuidance) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ALREADY_DISPLAY_FILTER_GUIDANCE, alreadyDisplayFilterGuidance)
                .commit();
    }

    public static void saveCouponLastImmediatelyPushTime(Context context) {
        long currentMills = CalendarUtils.getCalendar().getTimeInMillis();
        // The current epoch milliseconds are stored, replacing any earlier push time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(COUPON_LAST_IMMEDIATELY_PUSH_TIME, currentMills).commit();
    }

    public static void saveKoinoshimaBannerEnable(Context context, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KOINOSHIMA_BANNER_ENABLE, enable).commit();
    }

    public static boolean isKoinoshimaBannerEnable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KOINOSHIMA_BANNER_ENABLE, false);
    }

    public static void saveRMasterInfoUpdatedTime(Context context, long unixTime) {
        // unixTime is stored as given, with no unit conversion. isNeedUpdateRMasterInfo adds the
        // 86400 interval to this raw value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(RYOTEI_MASTER_INFO_UPDATED_TIME, unixTime).commit();
    }

    public static boolean isNeedUpdateRMasterInfo(Context context) {
        boolean isExceeded = false;
        long now = new Date().getTime();
        // If nothing was saved, this is 0 + 86400, which any current epoch-millisecond time
        // exceeds, so the method returns true. Otherwise it returns true once now is strictly
        // greater than the stored value plus 86400.
        long updated = PreferenceManager.getDefaultSharedPreferences(context).getLong(RYOTEI_MASTER_INFO_UPDATED_TIME, 0) +
                RYOTEI_MASTER_INFO_UPDATE_INTERVAL;
        if (now > updated) {
            // 更新
            isExceeded = true;
        }
        return isExceeded;
    }

    public static void saveSelectedSpotEventIdList(Context context, ArrayList<SpotEventId> list) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edt = sp.edit();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // writeObject needs the list and every element to be Serializable. A failure
                // throws an IOException, which is swallowed, so putString is skipped and the
                // commit leaves the old value in place.
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(list);
                // NO_WRAP keeps the encoded bytes on one line, and getSelectedSpotEventIdList
                // decodes with the same flag.
                String aSerialized = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                edt.putString(KEY_SELECTED_SPOT_EVENT_ID, aSerialized);
            } finally {
                bos.close();
            }
        } catch (IOException e) { }
        edt.commit();
    }

    public static void saveSelectedName(Context context, String name) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edt = sp.edit();
        edt.putString(KEY_SELECTED_NAME, name);
        edt.commit();
    }

    public static void saveSelectedImageUrl(Context context, String imageUrl) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edt = sp.edit();
        edt.putString(KEY_SELECTED_IMAGE_URL, imageUrl);
        edt.commit();
    }

    public static ArrayList<SpotEventId> getSelectedSpotEventIdList(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String aSerialized = sp.getString(KEY_SELECTED_SPOT_EVENT_ID, null);
        // A missing or empty stored string skips decoding and falls through to an empty list.
        if (!TextUtils.isEmpty(aSerialized)) {
            byte[] bytes = Base64.decode(aSerialized, Base64.NO_WRAP);
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    Object obj = ois.readObject();
                    // Only the outer type is checked. The element type in the cast is not
                    // verified, so a wrong element shows up only when an element is used.
                    if (obj instanceof ArrayList) {
                        return (ArrayList<SpotEventId>) obj;
                    }
                } catch (ClassNotFoundException e) {
                } finally {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }

        // Any read failure, ClassNotFoundException or non-ArrayList value ends here, so callers
        // always get a list, never null.
        return new ArrayList<>();
    }

    public static String getSelectedName(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(KEY_SELECTED_NAME, null);
    }

    public static String getSelectedImageUrl(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(KEY_SELECTED_IMAGE_URL, null);
    }

    public static void removeSelectedSpotEventIdList(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edt = sp.edit();

        // All three selection keys are removed in one editor and one commit, so no partial
        // selection is left behind.
        edt.remove(KEY_SELECTED_SPOT_EVENT_ID);
        edt.remove(KEY_SELECTED_NAME);
        edt.remove(KEY_SELECTED_IMAGE_URL);

        edt.commit();
    }

    public static boolean isPontaAvailable(Context context) {
        // This reads the key-named PONTA_AVAILABLE file that savePontaAvailable writes, and
        // defaults to false.
        return context.getSharedPreferences(PONTA_AVAILABLE, Context.MODE_PRIVATE).getBoolean(PONTA_AVAILABLE, false);
    }

    public static void savePontaAvailable(Context context, boolean pontaAvailable) {
        context.getSharedPreferences(PONTA_AVAILABLE, Context.MODE_PRIVATE).edit().putBoolean(PONTA_AVAILABLE, pontaAvailable).commit();
    }

    /**
     * パーミッションを過去にリクエスト済みかどうかのフラグ。
     *
     * @param context Context
     * @return リクエスト済みの場合は true, それ以外は false
     */
    public static boolean isPermissionRequested(Context context) {
        // This stays false until savePermissionRequested(true) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PERMISSION_REQUESTED, false);
    }

    /**
     * パーミッションをリクエスト実行されたフラグを保存する。
     *
     * @param context Context
     * @param permissionRequested リクエスト実行済みの場合は true を渡す
     */
    public static void savePermissionRequested(Context context, boolean permissionRequested) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PERMISSION_REQUESTED, permissionRequested).commit();
    }

    public static void savePpsdkLocation(Context context, boolean ppsdkLocation) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PPSDK_LOCATION, ppsdkLocation).commit();
    }

    public static boolean isPpsdkLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PPSDK_LOCATION, false);
    }

    /**
     * 全preferencesに保存された http の jalan.net URL を https へ強制的に変更.
     * @param context Context
     */
    public static void replaceJalanUrlAllSharedPreferences(Context context) {
        // The shared_prefs directory in this app's own data directory. Each XML file in it is one
        // preferences file.
        String dirPath = context.getApplicationInfo().dataDir + "/shared_prefs/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }
        // listFiles returns null when the path is not a readable directory, so this check avoids
        // iterating over null.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Pattern p = Pattern.compile("http://(www(\\.d[0-9]+)*\\.jalan\\.net)");
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            // Stripping ".xml" gives the preferences name that getSharedPreferences expects for
            // that file.
            String name = f.getName().replace(".xml", "");
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            Editor edit = sp.edit();
            Map<String, ?> map = sp.getAll();
            for (Entry<String, ?> entry : map.entrySet()) {
                // Only String values are rewritten. Booleans, numbers and string sets are skipped.
                if (!(entry.getValue() instanceof String)) {
                    continue;
                }
                String target = (String) entry.getValue();
                if (TextUtils.isEmpty(target)) {
                    continue;
                }
                Matcher m = p.matcher(target);
                if (!m.find() || m.groupCount() <= 0) {
                    continue;
                }
                String replace = "https://" + m.group(1);
                target = m.replaceAll(replace);
                // The editor is shared by all entries of one file, and each apply saves the
                // changes made so far in that file asynchronously.
                edit.putString(entry.getKey(), target).apply();
            }
        }
    }
}
