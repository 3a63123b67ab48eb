/*
 * Stores a mapping from keys to BroadcastReceiver classes as one preference string, and rebuilds
 * it by loading each class by name through the app's class loader. saveReceivers writes entries as
 * key:className joined by commas, and loadReceivers splits them back. Keys must therefore contain
 * no ',' or ':' to survive a round trip.
 */
package jp.evvetro.android.obfuscated.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.settings.PrefsStore;

/**
 * キーとBroadcastReceiverクラスの対応を保存・読み込みするクラス。
 * tccm.cfg のキー multi_gcm に「キー:クラス名」をカンマ区切りで保存する。
 */
public final class GcmReceiverConfig {
    /**
     * @return 保存されているBroadcastReceiverのマップ。未保存の場合はnull
     */
    public static HashMap<String, Class<? extends BroadcastReceiver>> loadReceivers(final Context context) {
        return parseReceivers(context, PrefsStore.readString(context, "tccm.cfg", "multi_gcm"));
    }

    private static HashMap<String, Class<? extends BroadcastReceiver>> parseReceivers(final Context context, @Nullable String multiGcm) {
        // null means nothing was saved, or a null map was saved. An empty stored string instead
        // yields an empty map, because its single item has no colon.
        if (null == multiGcm) return null;

        HashMap<String, Class<? extends BroadcastReceiver>> map = new HashMap<>();
        String[] items = multiGcm.split(",");

        ClassLoader loader = context.getClassLoader();
        for (String item : items) {
            String[] split = item.split(":");
            // Items without exactly one colon are dropped silently. A class that cannot be loaded
            // is reported, and only that entry is lost.
            if (null != split && split.length == 2) {
                try {
                    Class clazz = loader.loadClass(split[1]);
                    map.put(split[0], clazz);
                } catch (ClassNotFoundException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                }
            }
        }

        return map;
    }

    public static void saveReceivers(final Context context, HashMap<String, Class<? extends BroadcastReceiver>> map) {
        final String s;

        if (null == map) {
            s = null;
        } else {
            Set<String> tmp = new HashSet<>();
            for (Map.Entry<String, Class<? extends BroadcastReceiver>> e : map.entrySet()) {
                // HashSet order makes the saved entry order arbitrary, which loading ignores
                // because it rebuilds a map.
                tmp.add(String.format("%s:%s", e.getKey(), e.getValue().getName()));
            }
            s = TextUtils.join(",", tmp);
        }

        PrefsStore.writeString(context, "tccm.cfg", "multi_gcm", s);
    }
}
