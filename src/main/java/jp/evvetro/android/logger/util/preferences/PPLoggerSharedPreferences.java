/*
 * Wraps one private SharedPreferences file whose name the subclass passes to the constructor. Each
 * accessor first checks that the preferences were obtained. If the context was null or the name
 * empty, writes return false and reads return null or the given default instead of touching
 * storage. Writes use commit, which stores the value synchronously and reports success.
 */
package jp.evvetro.android.logger.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class PPLoggerSharedPreferences {
	private SharedPreferences preferences;

	public PPLoggerSharedPreferences(Context context, String prefName) {
		super();
		// Leaves preferences null when the context is null or the name is empty, which makes every
		// later call a no-op.
		instanceSharedPreferences(context, prefName);
	}

	private boolean isEnablePreferences() {
		return (preferences != null);
	}

	private static boolean isNullObject(Object object) {
		if (object == null) {
			return true;
		} else {
			return false;
		}
	}

	private void instanceSharedPreferences(Context context, String prefName) {
		if (context != null && !TextUtils.isEmpty(prefName)) {
			preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}
	}

	protected boolean commitPutBoolean(String key, boolean value) throws Exception {
		boolean result = false;
		if (!isEnablePreferences()) {
			return result;
		}

		// Each call opens a new editor and commits a single value. Unlike the string methods, this
		// one does not reject a null key.
		result = preferences.edit().putBoolean(key, value).commit();
		return result;
	}

	protected boolean commitPutString(String key, String value) throws Exception {
		boolean result = false;
		if (!isEnablePreferences() || isNullObject(key)) {
			return result;
		}

		result = preferences.edit().putString(key, value).commit();
		return result;
	}

	public boolean commitRemove(String key) throws Exception {
		boolean result = false;
		if (!isEnablePreferences() || isNullObject(key)) {
			return result;
		}

		result = preferences.edit().remove(key).commit();
		return result;
	}

	public boolean commitClear() throws Exception {
		boolean result = false;
		if (!isEnablePreferences()) {
			return result;
		}

		result = preferences.edit().clear().commit();
		return result;
	}

	protected String getString(String key) throws Exception {
		String result = null;
		if (!isEnablePreferences() || isNullObject(key)) {
			return result;
		}

		// The null default means a missing key and unavailable preferences both give null.
		result = preferences.getString(key, null);
		return result;
	}


	protected boolean getBoolean(String key, boolean defValue) throws Exception {
		boolean result = defValue;
		if (!isEnablePreferences() || isNullObject(key)) {
			return result;
		}

		// defValue comes back both when the key is absent and when the preferences are
		// unavailable.
		result = preferences.getBoolean(key, defValue);
		return result;
	}
}
