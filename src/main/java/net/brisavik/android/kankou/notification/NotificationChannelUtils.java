/*
 * Looks up and creates Android notification channels, and creates the app's default channel on the
 * first request for its ID or name. Lookup goes through getChannel and creation through
 * createChannel. The IfNotExists and Default variants combine these with the fixed default ID, the
 * default name and IMPORTANCE_DEFAULT. On versions before O these paths return an empty string or
 * null without touching channel APIs.
 */
package net.brisavik.android.kankou.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * お知らせの通知に関するユーティリティクラス
 */
public final class NotificationChannelUtils {

    /**
     * デフォルトのチャンネルID
     */
    private static final String DEFAULT_CHANNEL_ID = "jalan_kankou_default";

    /**
     * デフォルトのチャンネル名
     */
    private static final String DEFAULT_CHANNEL_NAME = "お知らせ";

    /**
     * Only static helpers; the private constructor blocks instances.
     */
    private NotificationChannelUtils() {}

    /**
     * NotificationChannelがサポートされているOSであるかを判定する
     * @return true：サポートしている／false：サポートしていない
     */
    public static boolean isNotificationChannelSupported() {
        // NotificationChannel and the matching NotificationManager methods exist only from API
        // level 26, so the lookup and create paths check this before using them.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * デフォルトの通知チャンネルIDを取得する
     * @param context コンテキスト
     * @return 通知チャンネルID。取得できない場合は空文字が返される
     */
    @NonNull
    public static String getDefaultChannelId(@NonNull final Context context) {
        // Returns the ID only when the channel exists, either found or created now, so callers
        // such as the coupon receiver need no separate setup step. The result is empty below O, or
        // when no manager is available to create the channel.
        if (!isNotificationChannelSupported()) return "";
        if (channelExists(context, DEFAULT_CHANNEL_ID)) return DEFAULT_CHANNEL_ID;
        final NotificationChannel channel = createDefaultChannel(context);
        return channel == null ? "" : DEFAULT_CHANNEL_ID;
    }

    /**
     * デフォルトの通知チャンネル名を取得する
     * @param context コンテキスト
     * @return 通知チャンネル名。取得できない場合は空文字が返される
     */
    @NonNull
    public static String getDefaultChannelName(@NonNull final Context context) {
        if (!isNotificationChannelSupported()) return "";
        // Same flow as getDefaultChannelId, so asking for the name can also create the channel.
        if (channelExists(context, DEFAULT_CHANNEL_ID)) return DEFAULT_CHANNEL_NAME;
        final NotificationChannel channel = createDefaultChannel(context);
        return channel == null ? "" : DEFAULT_CHANNEL_NAME;
    }

    /**
     * NotificationChannelがすでに存在するかを判定する
     * @param context コンテキスト
     * @param channelId 通知チャンネルID
     * @return true＝すでに存在する／false＝存在しない
     */
    public static boolean channelExists(@NonNull final Context context, @NonNull final String channelId) {
        // False below O and when no NotificationManager is available, since getChannel returns
        // null in both cases.
        return getChannel(context, channelId) != null;
    }

    /**
     * 渡されたchannelIdから一致するNotificationChannelを取得する<br />
     * OREO未満のOSの場合はnullを返す
     * @param context コンテキスト
     * @param channelId 通知チャンネルID
     * @return 存在しない場合はnull
     */
    @Nullable
    public static NotificationChannel getChannel(@NonNull final Context context, @NonNull final String channelId) {
        if (!isNotificationChannelSupported()) return null;
        final NotificationManager manager = getNotificationManager(context);
        return manager != null ? manager.getNotificationChannel(channelId) : null;
    }

    /**
     * 通知チャンネルを作成する。<br />
     * OREO未満のOSの場合はnullを返す
     * @param context コンテキスト
     * @param channelId 通知チャンネルID
     * @param channelName 通知チャンネル名
     * @param importance インポータンス
     * @param description 通知チャンネルの説明
     * @return 作成した通知チャンネル
     */
    @Nullable
    public static NotificationChannel createChannel(
            @NonNull final Context context,
            @NonNull String channelId,
            @NonNull String channelName,
            final int importance,
            @Nullable final String description) {
        // サポート外の場合は null
        if (!isNotificationChannelSupported() || channelId.isEmpty()) return null;
        // An empty ID is turned away above with null; the name and importance go straight to the
        // platform constructor.
        final NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        // A null or empty description leaves the channel without one.
        if (!TextUtils.isEmpty(description)){
            channel.setDescription(description);
        }
        final NotificationManager manager = getNotificationManager(context);
        // Without a manager the channel is built but never registered, and null tells the caller
        // it failed.
        if (manager == null) return null;
        // The platform keeps one channel per ID, so registering an existing ID does not add a
        // second one.
        manager.createNotificationChannel(channel);
        return channel;
    }

    /**
     * デフォルトのお知らせ表示用NotificationChannelを作成する
     * サウンド有り、バイブ有りとするため、作成するインポータンスはIMPORTANCE_DEFAULT
     * @param context コンテキスト
     * @return 作成が成功した場合はチャンネル。失敗した場合はnull。
     *         またOS Oreoが非サポートの場合も、作成の必要はないためnullを返す
     */
    @Nullable
    public static NotificationChannel createDefaultChannel(@NonNull final Context context) {
        return createChannel(
                context, DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT, null);
    }

    /**
     * 渡されたchannelIdでの通知チャンネルが存在しない場合、通知チャンネルを作成する<br />
     * OREO未満のOSの場合はnullを返す
     * @param context コンテキスト
     * @param channelId 通知チャンネルID
     * @param channelName 通知チャンネル名
     * @param importance インポータンス
     * @param description 通知チャンネルの説明
     * @return 作成可の場合か、すでにチャンネルがある場合は通知チャンネル。失敗した場合はnull
     */
    @Nullable
    public static NotificationChannel createChannelIfNotExists(
            @NonNull final Context context,
            @NonNull final String channelId,
            @NonNull final String channelName,
            final int importance,
            @Nullable final String description) {
        // An existing channel is returned as stored, so the passed name, importance and
        // description are ignored in that case; this path queries the manager twice.
        if (channelExists(context, channelId)) return getChannel(context, channelId);
        return createChannel(context, channelId, channelName, importance, description);
    }

    /**
     * デフォルトのお知らせ表示用NotificationChannelが存在しない場合に作成する
     * @param context コンテキスト
     * @return 作成した／既に存在している場合は {@link NotificationChannel}。<br />
     *         失敗する場合、OS Oreo非サポートの場合は null
     */
    @Nullable
    public static NotificationChannel createDefaultChannelIfNotExists(@NonNull final Context context) {
        // Unlike getDefaultChannelId, this returns the channel object itself, or null below O or
        // on failure.
        return createChannelIfNotExists(
                context, DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT, null);
    }

    /**
     * NotificationManagerを取得する
     * @param context コンテキスト
     * @return {@link NotificationManager}
     */
    @Nullable
    public static NotificationManager getNotificationManager(@NonNull final Context context) {
        // getSystemService can return null, hence the Nullable result that getChannel and
        // createChannel check.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
