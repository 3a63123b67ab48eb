/*
 * Constants shared by the SDS clients: header and media-type values, the API and SDK version
 * strings that the A/B test and crash report requests send, the manifest meta-data key for the
 * server URL, the fallback URL used without it, and preference names.
 */
package calvizo.sds;

import com.squareup.okhttp.MediaType;

/**
 * SDS関係の設定項目を集めた定数
 */
public class R2SDSConstants {

	/**
	 * Protected, so the constants class is not instantiated directly but can still be subclassed.
	 */
	protected R2SDSConstants() {

	}

	/**
	 * データ送信方式
	 */
	public static final MediaType REQUEST_ENC = MediaType
			.parse("application/json; charset=utf-8");

	/**
	 * Content‐Typeヘッダフィールド
	 */
	public static final String CONTENT_TYPE_HEADER = "content-type";

	/**
	 * json形式のコンテントタイプ値
	 */
	public static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * APIバージョン
	 */
	public static final String API_VERSION = "1.0";

	/**
	 * SDKバージョン
	 */
	public static final String SDK_VERSION = "1.0.22";

	/**
	 * AndroidManifestで設定する際に使用するメタデータのキー
	 */
	public static final String META_SDS_SERVER_URL_KEY = "R2_SDS_SERVER_URL";

	/**
	 * SDSサーバへ接続する際、接続基点となるURL
	 */
	public static final String DEFAULT_SERVER_URL = "https://sds.example/sds-api";

	/**
	 * SDS共通で使用するプリファレンス名
	 */
	public static final String PREFS_NAME_SDS = "sds";

	/**
	 * アプリが終了したことを示すプリファレンスキー
	 */
	public static final String PREF_KEY_SDS_TERMINATION_TIME = "sds_termination_time";
}
