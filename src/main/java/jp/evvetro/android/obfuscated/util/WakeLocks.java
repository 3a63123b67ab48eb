/*
 * Hands out partial wake locks at most once per holder object, tracking holders in a static set
 * guarded by the class lock. acquireWakeLock returns null for a null argument or for a holder
 * already registered. releaseWakeLock releases a lock only for a registered holder, and
 * clearHolders forgets holders without releasing any lock.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.HashSet;
import java.util.Set;

public final class WakeLocks {

	private static Set<Object> activeHolders = new HashSet<Object>();

	synchronized public static WakeLock acquireWakeLock(final Context context, final Object holder) {
		if (context == null || holder == null) {
			return null;
		}
		if (activeHolders.contains(holder)) {
			return null;
		}
		activeHolders.add(holder);
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final WakeLock result = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PP WakeLock");
		result.acquire();
		return result;
	}

	synchronized public static void clearHolders() {
		activeHolders.clear();
	}

	synchronized public static void releaseWakeLock(final Object holder, final WakeLock wakeLock) {
		if (holder == null) {
			return;
		}
		if (!activeHolders.contains(holder)) {
			return;
		}
		activeHolders.remove(holder);
		if (wakeLock == null) {
			return;
		}
		wakeLock.release();
	}
}
