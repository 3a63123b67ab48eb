/*
 * Sends tags and manages push receivers. startTagging installs a static NotificationDispatcher
 * that wraps the app's listener, then sends one tag. checkWifiTag looks up the cached Tile for a
 * BSSID and sends each of its Wi-Fi tags. Both go through sendTag, which turns some exceptions
 * into error codes for that listener. registerReceivers and unregisterTags merge or remove
 * tag-to-receiver mappings in GcmReceiverConfig and register push again for the remaining tags.
 * The listener is static and shared: each startTagging call replaces it, and before the first
 * call, notices and errors are dropped.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jp.evvetro.android.PPNotificationListener;
import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.PPWifiTag;
import jp.evvetro.android.notification.NoticeData;
import jp.evvetro.android.obfuscated.cache.TileStore;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.gcm.GcmReceiverConfig;
import jp.evvetro.android.obfuscated.model.Tile;
import jp.evvetro.android.obfuscated.model.WifiTag;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.util.NetworkUtils;
import jp.evvetro.android.obfuscated.visitstore.ServiceStartDispatcher;
import jp.evvetro.android.tasks.NotificationDispatcher;
import jp.evvetro.android.tasks.PushRegistrar;

/**
 * Wi-Fiタグの発行結果を管理します
 */
public final class WifiTagManager {

    /** シングルトンのインスタンス */
    private static WifiTagManager instance = null;

    /** 利用者向けの通知クラス */
    private static jp.evvetro.android.obfuscated.visitstore.NotificationDispatcher listener;

    /**
     * コンストラクタ
     */
    private WifiTagManager() {}

    /**
     * インスタンスを取得します
     * @return シングルトンとして管理しているインスタンス
     */
    public static synchronized WifiTagManager getInstance() {
        if (instance == null) {
            instance = new WifiTagManager();
        }
        return instance;
    }

    /**
     * Registers for push again after a start: the SDK's own sender and the stored senders of the
     * app's receivers.
     */
    public final void initialize(Context context) {
        PushRegistrar.registerStoredSenders(context);
    }

    /**
     * エラーを通知します
     * @param errCode エラーコード
     */
    private static void notifyError(int errCode) {
        // With no listener installed, the error code is dropped without notice.
        if (null != listener) {
            listener.dispatchFailureNotice(errCode);
        }
    }

    /**
     * タグを登録し直します
     * @param context コンテキスト
     * @param GcmTags GCMの受信対象となるタグ一覧
     */
    private static void clearTags(Context context, Set<String> GcmTags) {
        // A null tag set does nothing, and the registration id is left untouched.
        if (GcmTags == null) { return; }
        // The stored registration id is cleared before registering, so registration is redone for
        // the given tags.
        IdStore.setGcmRegistrationId(context, null);
        PushRegistrar.register(context, GcmTags);
    }

    /**
     * 渡されたタグを送信します
     * @param context 呼び出し元コンテキスト
     * @param tag 送信するタグ
     * @param willWaitDB 取得処理後に間をおくフラグ
     */
    private void sendTag(Context context, PPTagInf tag, boolean willWaitDB) {
        try {
            // UnsupportedOperationException maps to 1002, the same code startTagging uses when
            // offline. IllegalArgumentException and IndexOutOfBoundsException map to 1004. Any
            // other exception is only reported, with no listener callback.
            new NotificationDispatcher().sendNotifications(context, tag, willWaitDB);

        } catch (UnsupportedOperationException e) {
            final int errCode = 1002;
            notifyError(errCode);
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));

        } catch (IllegalArgumentException|IndexOutOfBoundsException  e) {
            final int errCode = 1004;
            notifyError(errCode);
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));

        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

    }

    /**
     * 通知データの一覧をリスナへ通知します
     * @param noticeList 通知データの一覧
     */
    public static void notifyNotifications(List<NoticeData> noticeList) {
        // Notices are dropped when no listener is installed.
        if (null != listener) {
            listener.dispatchExtraDataNotices(noticeList);
        }
    }

    /**
     * Wi-Fiタグの配列を送信します
     * @param context 呼び出し元アプリケーションのコンテキスト
     * @param wifiTags Wi-Fiタグの配列
     */
    private void sendWifiTags(Context context, List<WifiTag> wifiTags) {
        // Null elements are skipped. Each tag is sent with willWaitDB set to true, unlike the
        // single tag in startTagging.
        for (WifiTag way : wifiTags) {
            if (way == null) { continue; }
            sendTag(context,
                new PPWifiTag(way.tagId, way.tagName), true);
        }
    }

    /**
     * Wi-Fiタグの情報確認用APIです
     * @param context コンテキスト
     * @param bssid BSSID
     * @param managerListener ハンドラ
     */
    public final void checkWifiTag(
        Context context,
        String bssid,
        PPSDKManagerListener managerListener) {
        // All input and lookup failures go to managerListener through this dispatcher.
        final ServiceStartDispatcher dispatcher = new ServiceStartDispatcher(managerListener);

        // 入力不備チェック
        if (TextUtils.isEmpty(bssid)) {
            // Code 1005 means a missing or malformed BSSID.
            dispatcher.dispatchServiceStartFailure(1005);
            return;
        }
        // The BSSID must be six hex pairs joined by a colon, a vertical bar, U+00A5 or a hyphen,
        // and the separators may be mixed. For example "00:1a:2B:3c:4D:5e" matches, while
        // "001a2b3c4d5e" gets 1005.
        if (!Pattern.compile("([0-9a-fA-F]{2}[:|\u00a5-]){5}[0-9a-fA-F]{2}").matcher(bssid).matches()) {
            dispatcher.dispatchServiceStartFailure(1005);
            return;
        }

        final ArrayList<String> bssidList = new ArrayList<>();
        bssidList.add(bssid);

        // 取得
        final HashMap<String, Tile> mapData = TileStore.loadMapByKeys(context, bssidList);

        // Code 1006 means no cached data could be loaded.
        if (mapData == null) {
            dispatcher.dispatchServiceStartFailure(1006);
            return;
        }

        final Set<Map.Entry<String, Tile>> entrySet = mapData.entrySet();
        for (Map.Entry<String, Tile> entry : entrySet) {
            final Tile tile = entry.getValue();
            if (tile == null) { continue; }

            // Matching is an exact string comparison, so different letter case does not match.
            // With no match, the method returns with no callback at all.
            if (tile.bssid.equals(bssid)) {
                // A matching tile with no tag list gives 1006 and ends the loop.
                if (tile.tags == null) {
                    dispatcher.dispatchServiceStartFailure(1006);
                    return;
                }

                final List<WifiTag> wifiTlagList = tile.tags;

                // wifi_tagにnull要素がある場合の対策
                sendWifiTags(context, wifiTlagList);
            }
        }
    }

    /**
     * PPGcmReceiverで使う拡張BroadcastReceiverを登録します
     * @param context コンテキスト
     * @param receivers タグごとのレシーバーを表すMap（Class<? extends BroadcastReceiver>はBroadcastReceiverを拡張したクラスを渡すことを意味します）
     */
    public final void registerReceivers(Context context, HashMap<String, Class<? extends BroadcastReceiver>> receivers) {
        // With nothing stored yet, the given map becomes the whole stored set; otherwise the
        // entries are merged into it.
        HashMap<String, Class<? extends BroadcastReceiver>> dest = GcmReceiverConfig.loadReceivers(context);
        if (dest != null) {
            // 新規に登録されたタグを指定
            Class<? extends BroadcastReceiver> buf;
            for (Map.Entry<String, Class<? extends BroadcastReceiver>> receiver
            : receivers.entrySet()) {
                buf = dest.get(receiver.getKey());
                // An entry already mapped to the same class is left alone, and one mapped to a
                // different class is replaced.
                if ((buf != null) && (buf.equals(receiver.getValue()))) { continue; }
                dest.put(receiver.getKey(), receiver.getValue());
            }
        } else {
            dest = new HashMap<>();
            dest.putAll(receivers);
        }

        // 永続化
        GcmReceiverConfig.saveReceivers(context, dest);

        // GCMに届けるタグとして利用する
        if (!dest.isEmpty()) {
            // Push is registered again with every stored tag, not only the new ones, but only if
            // at least one tag exists.
            clearTags(context, dest.keySet());
        }
    }

    /**
     * PPGcmReceiverで使う拡張BroadcastReceiverに指定されたタグを除外します
     * @param context コンテキスト
     * @param tags タグの配列
     */
    public final void unregisterTags(Context context, List<String> tags) {
        // ストレージ上に保持されている受信先クラスの一覧を取得する
        final HashMap<String, Class<? extends BroadcastReceiver>> allReceivers = GcmReceiverConfig.loadReceivers(context);
        // With nothing stored, the method returns before unregistering, so push registration stays
        // as it was.
        if (allReceivers == null) { return; }

        // Push is unregistered first, then registered again with the remaining tags even if none
        // remain. An empty result is saved as null.
        PushRegistrar.unregister(context);

        // 指定箇所のみ除外する
        for (String tag : tags) {
            // Tags that are not stored are ignored by remove.
            allReceivers.remove(tag);
        }

        // 残りのタグを登録する
        clearTags(context, allReceivers.keySet());

        // 永続化
        GcmReceiverConfig.saveReceivers(context, (allReceivers.size() == 0) ? null : allReceivers);
    }

    /**
     * タグの送信を開始します
     * @param context 呼び出し元コンテキスト
     * @param simpleTag タグの諸元データ
     * @param ppNotificationListener リスナ
     */
    public final void startTagging(Context context, PPTagInf simpleTag,
                                   PPNotificationListener ppNotificationListener) {

        // The listener is replaced before validation, so even this call's error 1001 goes to the
        // new listener.
        listener = new jp.evvetro.android.obfuscated.visitstore.NotificationDispatcher(ppNotificationListener);

        if ((context == null) || (simpleTag == null)) {
            notifyError(1001);
            return;
        }

        // Code 1002 means no network connection.
        if (!NetworkUtils.isNetworkConnected(context)) {
            notifyError(1002);
            return;
        }

        // A single tag is sent with willWaitDB set to false.
        sendTag(context, simpleTag, false);
    }
}
