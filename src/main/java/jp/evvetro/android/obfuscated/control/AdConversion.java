/*
 * Builds and opens an ad conversion redirect URL. sendConversion checks ConversionFilter and then
 * a per-app send counter kept in the "pp_ad_manager.cfg" preferences against MetaDataConfig's
 * limit. Only then does it call openConversionUrl, which gets the URL from buildConversionUrl and
 * starts an ACTION_VIEW activity for it. buildConversionUrl joins uuid, app, scheme, token and
 * optional extra parameters, and saves token plus uuid in the same preferences file. It then
 * encrypts that query with ContentCrypt, Base64-encodes it and wraps it in a content parameter.
 * Failures come back as false or null rather than exceptions, and caught exceptions go to
 * EventDispatcher.reportErrorAsync.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import jp.evvetro.android.obfuscated.ad.ConversionFilter;
import jp.evvetro.android.obfuscated.hash.HashUtil;
import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.ContentCrypt;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

/**
 * 広告コンバージョンをマネージします
 */
public final class AdConversion {

	/** 広告のコンバージョン処理用のSDKインスタンスを保持します */
	private static AdConversion instance = null;

	/** コンストラクタ */
	private AdConversion() {}

	/**
	 * 拡張パラメータを連結します
	 * @param addParamsMap 広告パラメータ拡張フィールド
	 * @return URLの網羅部分の文字列
	 * @throws PatternSyntaxException 正規表現での利用で発生する例外
	 * @throws NullPointerException 例外
	 */
	private static String buildQueryString(HashMap<String, String> addParamsMap)
			throws PatternSyntaxException, NullPointerException {

		// Maps with six or more entries are rejected, so at most five extra parameters can reach
		// the URL.
		if (6 <= addParamsMap.size()) {
			return null;
		}

		final StringBuilder addParams = new StringBuilder("");
		final Iterator<Map.Entry<String, String>> iterator = addParamsMap.entrySet().iterator();
		Map.Entry<String, String> entry;
		String key;
		String val;
		while (iterator.hasNext()) {
			entry = iterator.next();
			// A single null entry discards the whole map, not just that entry.
			if (entry == null) { return null; }

			key = entry.getKey();
			val = entry.getValue();

			// 文字チェック、上書きされてはいけないパラメータがないか
			if ((key == null) || (val == null) || (!key.matches("[0-9a-zA-Z_\\-]{1,32}"))
					|| (!val.matches("[0-9a-zA-Z_\\-]{0,512}"))
					|| (key.equals("uuid"))
					|| (key.equals("app"))
					|| (key.equals("scheme"))
					|| (key.equals("token"))) {
				// One bad entry rejects all extras. Keys must be 1 to 32 characters and values 0
				// to 512 characters, using only letters, digits, underscore or hyphen. The fixed
				// keys uuid, app, scheme and token may not be overridden. For example
				// {campaign=a1} passes, while {token=x} or {k=a b} returns null.
				return null;
			} else {
				// Each pair is prefixed with "&" so the result can be appended straight after the
				// fixed parameters. For example {a=1, b=2} gives "&a=1&b=2", in HashMap iteration
				// order.
				addParams.append("&");
				addParams.append(key);
				addParams.append("=");
				addParams.append(val);
			}
		}
		return addParams.toString();
	}

	/**
	 * インスタンスを返却します
	 * @return シングルトンとして生成したSDKのインスタンス
	 */
	public static synchronized AdConversion getInstance() {
		// Lazily creates the single instance; the method is synchronized, so concurrent first
		// calls still share one object.
		if (instance == null) {
			instance = new AdConversion();
		}
		return instance;
	}

	/**
	 * 広告のコンバージョン送信を行います
	 * @param context
	 * @param schemeUrl
	 * @param addParamsMap
	 * @return true（成功）/false（失敗）
	 */
	public final boolean sendConversion(Context context, String schemeUrl, HashMap<String, String> addParamsMap) {
		// コンテキストとスキームが指定されていなければ無視
		if ((context == null) || (!HashUtil.isUrl(schemeUrl)))  { return false; }

		// 広告フラグをチェック
		new ConversionFilter();
		// A filtered send reports success (true) without opening anything and without touching the
		// counter.
		if (ConversionFilter.shouldSkip(context)) { return true; }

		// 該当アプリのコンバージョンカウントが制限以内か確認
		final SharedPreferences sp = context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE);
		// The counter starts at 0 when nothing has been stored yet.
		final int convCount = sp.getInt("pp_count_send_conversion", 0);

		// コンバージョンカウントが制限以上なら何もしない
		if (convCount < MetaDataConfig.getMaxConversionSendCount(context)) {

			// The count grows only when openConversionUrl returns true, so a startActivity call
			// that threw is not counted.
			if (!openConversionUrl(context, schemeUrl, addParamsMap)) {
				// On failure the counter is left unchanged, so a failed send does not use up the
				// limit.
				return false;
			}

			// コンバージョンカウントを +1
			final SharedPreferences.Editor sped = context.getSharedPreferences(
					"pp_ad_manager.cfg", Context.MODE_PRIVATE).edit();
			// Example: with a stored count of 2 and a limit of 3, the URL is opened and 3 is
			// stored. The next call fails 3 < 3, sends nothing and still returns true.
			sped.putInt("pp_count_send_conversion", (convCount + 1));
			// commit writes synchronously, so the new count is saved before true is returned.
			sped.commit();
		}
		return true;
	}

	/**
	 * Intentを利用します
	 * @param context
	 * @param schemeUrl
	 * @param addParamsMap
	 * @return true（成功）/false（失敗）
	 */
	public final boolean openConversionUrl(Context context, String schemeUrl, HashMap<String, String> addParamsMap) {
		// Repeats sendConversion's guard because this method is public and can be called on its
		// own.
		if ((context == null) || (!HashUtil.isUrl(schemeUrl))) { return false; }

		// 変換処理を行う
		final String convUrl = buildConversionUrl(context, schemeUrl, addParamsMap);
		if (TextUtils.isEmpty(convUrl)) { return false; }

		// コンバージョンアプリ起動
		try {
			Intent convIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(convUrl));
			// NEW_TASK lets startActivity work when the context is not an Activity.
			convIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(convIntent);
		} catch (Exception e) {
			// Any exception from starting the activity, such as no handler for the URL, is
			// reported and turns into false.
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return false;
		}
		// False when no URL could be built or startActivity failed.
		return true;
	}

	/**
	 * Returns the encrypted redirect URL, or null if the context or scheme is invalid, the UUID or
	 * package name is empty, the extras are rejected, encryption fails or the Uri cannot be built.
	 */
	public final String buildConversionUrl(Context context, String schemeUrl, HashMap<String, String> addParamsMap) {
		// コンテキストとスキームが指定されていなければ無視
		if ((context == null) || (!HashUtil.isUrl(schemeUrl)))  { return null; }

		String conUrl = "https://ads.vendor.example/conversion/redirect";
		// The sandbox setting from MetaDataConfig switches the request to the development
		// endpoint.
		if (MetaDataConfig.isConversionSandbox(context)) {
			// サンドボックス設定がONの場合は接続先を切り替える
			conUrl = "https://ads-dev.vendor.example/conversion/redirect";
		}

		final StringBuilder conParams = new StringBuilder("");

		// ACTUUIDの入力を補助
		final String actUuid = DeviceId.getInstance(context).getUuid();
		// UUIDが未取得の場合NG
		if (TextUtils.isEmpty(actUuid)) { return null; }
		// uuid goes first with no leading "&"; every later field, including the extras, starts
		// with "&".
		conParams.append("uuid");
		conParams.append("=");
		conParams.append(actUuid);

		// パッケージ名を追加
		final String appName = context.getPackageName();
		if (TextUtils.isEmpty(appName)) { return null; }
		conParams.append("&app=");
		conParams.append(appName);

		// スキーム部分を追加
		conParams.append("&scheme=");
		// schemeUrl is appended as given; only the encrypted whole is encoded later, by
		// appendQueryParameter.
		conParams.append(schemeUrl);

		// トークン部分を追加
		final String convToken = String.valueOf(new SecureRandom().nextInt(90000000) + 10000000);
		// nextInt(90000000) + 10000000 spans 10000000 to 99999999, so the token always has eight
		// digits.
		conParams.append("&token=");
		conParams.append(convToken);

		// 拡張パラメータの設定
		if ((addParamsMap != null) && (addParamsMap.size() > 0)) {
			String addParams = null;
			// 文字列連結
			try {
				// The null check is on the caller's side, so buildQueryString only ever sees a
				// non-empty map here.
				addParams = buildQueryString(addParamsMap);
			} catch (Exception e) {
				// An exception leaves addParams null, so the whole URL is abandoned below.
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}
			// 結合された拡張フィールドの内容が想定文字列から外れたら無視
			if (addParams == null) { return null; }

			// 拡張フィールドエントリ
			conParams.append(addParams);
		}

		new ConversionFilter();
		// The check key is the token followed by the UUID, for example "12345678" + uuid.
		final String tokenKey = (convToken + actUuid);
		// コンバージョンチェック用のトークンを更新
		SharedPreferences.Editor editor = context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).edit();
		// The token is stored before encryption. A later failure therefore still leaves this new
		// token as the latest one.
		editor.putString("pp_latest_token_for_conversion", tokenKey);
		editor.commit();

		// コンテンツの暗号化
		String conParamsStr;
		try {
			// A null result from ContentCrypt is treated like an exception: no URL is produced.
			final byte[] encrypted = ContentCrypt.encrypt(conParams.toString().getBytes("UTF-8"));
			// Base64.DEFAULT output can contain line breaks; appendQueryParameter percent-encodes
			// them along with the other characters.
			conParamsStr = (encrypted != null)
				? Base64.encodeToString(encrypted, Base64.DEFAULT)
				: null;
		} catch (Exception e) {
			Logger.logEncryptError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			conParamsStr = null;
		}
		if (TextUtils.isEmpty(conParamsStr)) { return null; }

		// 接続先へ向けたURLを生成
		String convUrl = null;
		try {
			final Uri.Builder builder = Uri.parse(conUrl).buildUpon();
			builder.appendQueryParameter("content", conParamsStr);
			// The fixed v=200 parameter goes alongside the encrypted content.
			builder.appendQueryParameter("v", "200");
			convUrl = builder.build().toString();
		} catch (Exception e) {
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		// Null here means only the Uri building step failed.
		return convUrl;
	}

}
