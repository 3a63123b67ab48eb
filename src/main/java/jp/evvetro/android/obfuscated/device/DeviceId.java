/*
 * Holds the process-wide device UUID and the stored credentials. getInstance creates the single
 * instance under a shared lock, or rebinds its context on later calls. Construction resolves the
 * UUID and then reads the auth key and temporary credentials from the "pp_common_data" store.
 * resolveUuid prefers a validated ID from IdStore, then a validated ID from a file on external
 * storage, then a new random UUID. The chosen value is written back to whichever copy lacked it.
 */
package jp.evvetro.android.obfuscated.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.FileUtils;
import jp.evvetro.android.obfuscated.uuid.UuidAgent;
import jp.evvetro.android.obfuscated.validation.UuidValidator;

/**
 * UUID及びクレデンシャル情報の管理クラスです
 */
public final class DeviceId {

	/**
	 * シングルトン用インスタンス
	 */
	private static DeviceId instance = null;

	/** シングルトン用ロック */
	private static final Object lock = new Object();

	/** UUID */
	private String uuid;

	/** 端末登録で使う認証キー */
	public String appAuthKey;

	/** AccessKeyId */
	public String accessKeyId;
	/** SecretAccessKey */
	public String secretAccessKey;
	/** SessionToken */
	public String sessionToken;

	/** Expiration */
	public String expiration;

	/** 所属コンテキスト */
	private Context context;

	/** 保守向けバージョン情報 */
	private static final Integer versionCode = 1121;

	/**
	 * 保守用バージョンコードを返却します
	 * @return 保守用バージョンコード
	 */
	public static Integer getVersionCode() {
		return versionCode;
	}

	/**
	 * デバイスIDインスタンスを取得する
	 * @param context 呼び出し元コンテキスト
	 * @return シングルトンとして管理されているインスタンス
	 */
	public static DeviceId getInstance(Context context) {
		// The same lock guards getUuid, so creation and a lazy reload cannot interleave.
		synchronized (lock) {
			if (instance == null) {
				instance = new DeviceId(context);
			} else {
				// Later calls only swap the context; the credential fields are not read again.
				instance.context = context;
			}
			return instance;
		}
	}

	/**
	 * コンストラクタ
	 * @param context 呼び出し元コンテキスト
	 */
	private DeviceId(Context context) {
		this.context = context;
		this.loadCredentials();
	}

	/**
	 * SDKのバージョン文字列を返却します
	 * @return SDKのバージョン
	 */
	public static String getSdkVersion() {
		return "1.12.1";
	}

	/**
	 * デバイスIDに紐づく各種クレデンシャル情報を読み込む
	 */
	private void loadCredentials() {
		// The UUID is resolved before the credentials; resolveUuid needs only the context set by
		// the constructor.
		this.resolveUuid();

		// These public fields are read once here. A later change in storage is seen only if
		// loadCredentials runs again.
		this.appAuthKey = PrefsStore.getString(context, "pp_common_data", "app_auth_key");

		this.accessKeyId = PrefsStore.getString(
				context, "pp_common_data", "access_key_id");
		this.secretAccessKey = PrefsStore.getString(
				context, "pp_common_data", "secret_access_key");
		this.sessionToken = PrefsStore.getString(
				context, "pp_common_data", "session_token");
		this.expiration = PrefsStore.getString(
				context, "pp_common_data", "expiration");
	}

	/**
	 * UUIDを返却する
	 * @return uuid UUIDの値
	 */
	public final String getUuid() {
		synchronized (lock) {
			// When uuid is null, the whole load runs again, re-reading the credentials as well as
			// the UUID.
			if (uuid == null) {
				this.loadCredentials();
			}
			return uuid;
		}
	}

	/**
	 * 永続化されたUUIDを読み込む
	 */
	public final void resolveUuid() {
		// 保存されたUUID候補の取得
		final UuidAgent uuidAgent = new UuidAgent();
		new UuidValidator();
		// The stored ID is used only if it passes UuidValidator; otherwise validStoredId is null.
		final String storedId = IdStore.getUuid(context);
		// An ID that fails validation counts as absent, even if something is stored.
		final String validStoredId = (UuidValidator.isValid(context, uuidAgent, storedId))
				? storedId
				: null;

		// 外部ストレージのファイルに保存されたUUIDの取得
		String fileId = null;
		// The file copy is read only on API 17+ with both storage permissions; otherwise fileId stays
		// null.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				&& (DeviceInfo.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
				&& (DeviceInfo.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE"))) {
			// The file copy lives in an "/EvveTro/" folder on external storage; if no path is
			// available, fileId stays null.
			final String dirPath = FileUtils.getExternalStoragePath("/EvveTro/");

			if (!TextUtils.isEmpty(dirPath)) {
				// The file is named after the app package plus "_ppsdk.txt", and only its first
				// non-empty line is used.
				final List<String> readResult = FileUtils.readLines(
						this.context,
						DeviceInfo.getAppPackageName(this.context) + "_ppsdk.txt",
						dirPath);

				if ((readResult != null) && (readResult.size() != 0)
						&& (!TextUtils.isEmpty(readResult.get(0)))) {
					fileId = readResult.get(0);
				}
			}
		}
		final String validFileId = (UuidValidator.isValid(context, uuidAgent, fileId))
				? fileId
				: null;

		// Example: a valid stored ID wins and is copied to the file. If only the file ID is valid,
		// it is copied into IdStore. If neither is valid, a new UUID is written to both.
		if (!TextUtils.isEmpty(validStoredId)) {
			// 保存済みのIDを最優先
			this.uuid = validStoredId;
			// ファイルにも出力する
			writeUuidToFile(validStoredId);
		} else if (!TextUtils.isEmpty(validFileId)) {
			// 第2優先はSDカード経由で取得したID
			this.uuid = validFileId;
			// IdStoreにも保存する
			IdStore.setUuid(this.context, validFileId);
		} else {
			// 新規取得のIDを利用
			this.uuid = UUID.randomUUID().toString();
			// ファイルに出力する
			writeUuidToFile(this.uuid);
			// IdStoreに保存する
			IdStore.setUuid(this.context, this.uuid);
		}
	}

	/**
	 * UUIDをファイルに出力します
	 * @param uuid 文字列形式のUUID
	 */
	private void writeUuidToFile(String uuid) {
		// Writing uses the same API level and permission conditions as reading, so the file is
		// never written where it would not be read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if ((DeviceInfo.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
					&& (DeviceInfo.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE"))) {
				String dirPath = FileUtils.getExternalStoragePath("/EvveTro/");

				// 外部への出力先の取得ができない場合は処理を行わず終了
				if (TextUtils.isEmpty(dirPath)) {
					return;
				}

				FileUtils.appendLine(
						this.context,
						DeviceInfo.getAppPackageName(this.context) + "_ppsdk.txt",
						dirPath,
						uuid,
						false);

				FileUtils.readLines(
						this.context,
						DeviceInfo.getAppPackageName(this.context) + "_ppsdk.txt",
						dirPath);

			}
		}
	}

}
