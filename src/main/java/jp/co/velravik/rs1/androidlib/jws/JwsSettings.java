package jp.co.velravik.rs1.androidlib.jws;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.R;

/**
 * JWS API 接続情報を設定するための {@link android.app.Activity} です。
 */
public final class JwsSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	// JWS API 接続情報キー
	private static final String BASE_URL_KEY = "jp.co.velravik.rs1.jws.base_url";
	private static final String USERNAME_KEY = "jp.co.velravik.rs1.jws.username";
	private static final String PASSWORD_KEY = "jp.co.velravik.rs1.jws.password";
	private static final String CONSUMER_KEY_KEY = "jp.co.velravik.rs1.jws.consumer_key";
	private static final String SIGNATURE_KEY_KEY = "jp.co.velravik.rs1.jws.signature_key";

	/**
	 * Each summary shows the stored value (the password masked), and this activity listens for changes to keep the
	 * summaries current.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.settings);

		final ListPreference baseUrl = (ListPreference) findPreference(BASE_URL_KEY);
		baseUrl.setSummary(getBaseUrl(this));
		baseUrl.setOnPreferenceChangeListener(this);

		final EditTextPreference username = (EditTextPreference) findPreference(USERNAME_KEY);
		username.setSummary(getUsername(this));
		username.setOnPreferenceChangeListener(this);

		final EditTextPreference password = (EditTextPreference) findPreference(PASSWORD_KEY);
		password.setSummary(mask(getPassword(this)));
		password.setOnPreferenceChangeListener(this);

		final EditTextPreference consumerKey = (EditTextPreference) findPreference(CONSUMER_KEY_KEY);
		consumerKey.setSummary(getConsumerKey(this));
		consumerKey.setOnPreferenceChangeListener(this);

		final EditTextPreference signatureKey = (EditTextPreference) findPreference(SIGNATURE_KEY_KEY);
		signatureKey.setSummary(getSignatureKey(this));
		signatureKey.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// Values from these list and text preferences are strings. Returning true lets the new
		// value be stored.
		if (PASSWORD_KEY.equals(preference.getKey())) {
			preference.setSummary(mask((CharSequence) newValue));
		} else {
			preference.setSummary((CharSequence) newValue);
		}
		return true;
	}

	private static String mask(final CharSequence value) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/**
	 * 接続先 URL を取得します。
	 * 
	 * @param context
	 *            {@link Context}
	 * @return 接続先 URL
	 */
	public static String getBaseUrl(final Context context) {
		// Falls back to the first entry of jws_base_urls when nothing has been chosen.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_KEY,
				context.getResources().getStringArray(R.array.jws_base_urls)[0]);
	}

	/**
	 * ユーザー ID を取得します。
	 * 
	 * @param context
	 *            {@link Context}
	 * @return ユーザー ID
	 */
	public static String getUsername(final Context context) {
		// Returns an empty string when no user ID has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(USERNAME_KEY, "");
	}

	/**
	 * パスワードを取得します。
	 * 
	 * @param context
	 *            {@link Context}
	 * @return パスワード
	 */
	public static String getPassword(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PASSWORD_KEY, "");
	}

	/**
	 * Jws の API キーを取得します。
	 * 
	 * @param context
	 *            {@link Context}
	 * @param defaultApiKey
	 *            デバッグ可能でない場合に返す API キー
	 * @return API キー
	 */
	public static String getApiKey(final Context context, final String defaultApiKey) {
		// Only a debuggable build reads the key from resources, picking the entry that matches the
		// current base URL. Other builds get defaultApiKey.
		return ApplicationUtils.isDebugable(context) ? context.getResources().getStringArray(R.array.jws_api_kyes)[getApiKeyIndex(
				context, getBaseUrl(context))] : defaultApiKey;
	}

	/**
	 * Returns the position of baseUrl in jws_base_urls, or 0 when it is absent. jws_api_kyes is
	 * indexed by this value, so both arrays must list their entries in the same order.
	 */
	public static int getApiKeyIndex(final Context context, final CharSequence baseUrl) {
		final String[] values = context.getResources().getStringArray(R.array.jws_base_urls);
		for (int i = 0; i < values.length; i++) {
			if (baseUrl.equals(values[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * コンシューマーキーを取得します。
	 * 
	 * @param context
	 *            {@link Context}
	 * @return コンシューマーキー
	 */
	public static String getConsumerKey(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(CONSUMER_KEY_KEY, "");
	}

	/**
	 * シグネチャーキーを取得します。
	 * 
	 * @param context
	 *            {@link Context}
	 * @return シグネチャーキー
	 */
	public static String getSignatureKey(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SIGNATURE_KEY_KEY, "");
	}

}
