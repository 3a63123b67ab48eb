/*
 * Collects page-view and in-page event data for Adobe Analytics. Values live in fields marked with
 * RequestParameter: trackState fills the page-level ones from the SiteCatalystPage plus device,
 * login and version data, while trackAction fills a smaller set, and callers may also set the
 * public fields beforehand. Both then turn every non-null, non-empty annotated field into a map
 * keyed by its serialize name, write it to the debug log in debuggable builds, and send it. Field
 * values stay on the instance between calls, so one call's values also go out with the next call
 * on the same object.
 */
package net.brisavik.android.kankou.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.solnevan.smdkibanlib.UuidManager;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.api.AccessTokenUtil;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.DateUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.RequestParameter;

import calvizo.core.util.StringUtil;

public class SiteCatalyst {

	private static final String LOG_TAG = "SCV4";

	/**
	 * The two values of prop14; setTrackStateCommonParams picks the first when autoLoginCheck
	 * returns true.
	 */
	private static final String REQUEST_VALUE_LOGIN_FINISHED_TEXT = "ログイン";
	private static final String REQUEST_VALUE_LOGIN_NOT_FINISHED_TEXT = "未ログイン";

	// プロパティID: prop10, eVarID: eVar10
	private static final String DEVICE_KBN = "AP:Android";

	/**
	 * Patterns handed to DateUtil: the first fills prop9, and the second fills prop46 in both
	 * tracking paths.
	 */
	private static final String DATETIME_DAY_FORMAT = "h:mma-EEEE";
	private static final String TIMESTAMP_FORMAT = "yyyy/MM/dd HH:mm:ss";

	private Context mContext;
	/**
	 * Null when built with the context-only constructor; trackState needs it, while trackAction
	 * never reads it.
	 */
	private SiteCatalystPage mPage;

	/**
	 * チャンネル
	 */
	@RequestParameter(seriarizeName = "channel")
	private String channel;

	/**
	 * プロパティ9: 時刻・曜日
	 */
	@RequestParameter(seriarizeName = "prop9")
	public String datetimeDay;

	/**
	 * プロパティ10: 機種区分
	 */
	@RequestParameter(seriarizeName = "prop10")
	public String deviceInfo;

	/**
	 * プロパティ11: 旅程ID
	 */
	@RequestParameter(seriarizeName = "prop11")
	public String ryoteiId;

	/**
	 * プロパティ12: 旅行ステータス
	 */
	@RequestParameter(seriarizeName = "prop12")
	public String summaryStatus;

	/**
	 * プロパティ13: スポットID
	 */
	@RequestParameter(seriarizeName = "prop13")
	public String spotId;

	/**
	 * プロパティ14: ログインステータス
	 */
	@RequestParameter(seriarizeName = "prop14")
	public String loginStatus;

	/**
	 * プロパティ15: スポットカテゴリキーワード
	 */
	@RequestParameter(seriarizeName = "prop15")
	public String spotCategoryKeyword;

	/**
	 * プロパティ16: 地域コード
	 */
	@RequestParameter(seriarizeName = "prop16")
	public String areaCode;

	/**
	 * プロパティ17: エラー発生数
	 */
	@RequestParameter(seriarizeName = "prop17")
	public String errorCnt;

	/**
	 * プロパティ18: スポット追加エリア
	 */
	@RequestParameter(seriarizeName = "prop18")
	public String spotAddArea;

	/**
	 * プロパティ19: 旅行タイプ
	 */
	@RequestParameter(seriarizeName = "prop19")
	public String ryoteiType;

	/**
	 * プロパティ30: 検索系統
	 */
	@RequestParameter(seriarizeName = "prop30")
	public String vos;

	/**
	 * プロパティ46: タイムスタンプ
	 */
	@RequestParameter(seriarizeName = "prop46")
	public String timestamp;

	/**
	 * プロパティ48: CAP ID
	 */
	@RequestParameter(seriarizeName = "prop48")
	public String capId;

	/**
	 * プロパティ60: ＯＳバージョン
	 */
	@RequestParameter(seriarizeName = "prop60")
	public String osVersion;

	/**
	 * プロパティ61: アプリバージョン
	 */
	@RequestParameter(seriarizeName = "prop61")
	public String appVersion;

	/**
	 * プロパティ74: UUID
	 */
	@RequestParameter(seriarizeName = "prop74")
	public String uuId;

	/**
	 * 変数1: ページ名
	 */
	@RequestParameter(seriarizeName = "eVar1")
	public String pageNameVar;

	/**
	 * 変数2: 旅程タイプ
	 */
	@RequestParameter(seriarizeName = "eVar2")
	public String ryoteiTypeVar2;

	/**
	 * 変数9: 時刻・曜日
	 */
	@RequestParameter(seriarizeName = "eVar9")
	public String datetimeDayVar;

	/**
	 * 変数10: 機種区分
	 */
	@RequestParameter(seriarizeName = "eVar10")
	public String deviceInfoVar;

	/**
	 * 変数11: 旅程ID
	 */
	@RequestParameter(seriarizeName = "eVar11")
	public String ryoteiIdVar;

	/**
	 * 変数12: 旅行ステータス
	 */
	@RequestParameter(seriarizeName = "eVar12")
	public String summaryStatusVar;

	/**
	 * 変数13: スポットID
	 */
	@RequestParameter(seriarizeName = "eVar13")
	public String spotIdVar;

	/**
	 * 変数14: ログインステータス
	 */
	@RequestParameter(seriarizeName = "eVar14")
	public String loginStatusVar;

	/**
	 * 変数15: スポットカテゴリーキーワード
	 */
	@RequestParameter(seriarizeName = "eVar15")
	public String spotCategoryKeywordVar;

	/**
	 * 変数16: 地域コード
	 */
	@RequestParameter(seriarizeName = "eVar16")
	public String areaCodeVar;

	/**
	 * 変数18: スポット追加エリア
	 */
	@RequestParameter(seriarizeName = "eVar18")
	public String spotAddAreaVar;

	/**
	 * 変数19: 予定タイプ
	 */
	@RequestParameter(seriarizeName = "eVar19")
	public String ryoteiTypeVar19;

	/**
	 * 変数20: テーマ
	 */
	@RequestParameter(seriarizeName = "eVar20")
	public String themeVar;

	/**
	 * 変数21: 同行者
	 */
	@RequestParameter(seriarizeName = "eVar21")
	public String companionVar;

	/**
	 * 変数30: 検索系統
	 */
	@RequestParameter(seriarizeName = "eVar30")
	public String vosVar;

	/**
	 * 変数46: CAP_ID
	 */
	@RequestParameter(seriarizeName = "eVar46")
	public String capIdVar;

	/**
	 * 変数60: ＯＳバージョン
	 */
	@RequestParameter(seriarizeName = "eVar60")
	public String osVersionVar;

	/**
	 * 変数61: アプリバージョン
	 */
	@RequestParameter(seriarizeName = "eVar61")
	public String appVersionVar;

	/**
	 * 変数70: SC VID
	 */
	@RequestParameter(seriarizeName = "eVar70")
	public String scVidApVar;

	/**
	 * 変数74: UUID
	 */
	@RequestParameter(seriarizeName = "eVar74")
	public String uuIdVar;

	/**
	 * イベント
	 */
	@RequestParameter(seriarizeName = "events")
	public ArrayList<String> events = new ArrayList<String>();

	/**
	 * server: サーバ名
	 */
	@RequestParameter(seriarizeName = "server")
	private String server;

	/**
	 * コンストラクタ
	 */
	public SiteCatalyst(final Context context, final SiteCatalystPage page) {
		mContext = context;
		mPage = page;
	}

	/**
	 * コンストラクタ
	 */
	public SiteCatalyst(final Context context) {
		// Leaves mPage null, so trackState on such an instance sends nothing and only trackAction
		// reports.
		mContext = context;
	}

	/**
	 * ページ表示計測用
	 */
	public void trackState() {
		// Without a page, debuggable builds throw SiteCatalystException here and other builds skip
		// the call.
		if (!isValidPageValue()) {
			return;
		}
		// trackState共通のパラメータをセットする
		setTrackStateCommonParams();
		// Built after the common params are set, so it holds their fresh values plus anything left
		// from earlier calls or set by the caller.
		Map<String, Object> params = getContextData();
		writeDebugLog(params);
		Analytics.trackState(mPage.pageName, params);
		// Adobe reads the sent list later on its own thread, so a new list takes its place.
		events = new ArrayList<String>();
	}

	/**
	 * ページ内イベント計測用
	 * 
	 * @param action
	 *            イベント用のアクション名
	 */
	public void trackAction(final String action) {
		// A null or empty action name sends nothing and changes no field.
		if (TextUtils.isEmpty(action)) {
			return;
		}
		// trackAction共通のパラメータをセットする
		setTrackActionCommonParams();
		Map<String, Object> params = getContextData();
		writeDebugLog(params);
		Analytics.trackAction(action, params);
	}

	/**
	 * trackState共通のパラメータをセットする
	 */
	private void setTrackStateCommonParams() {
		// チャンネル
		channel = mPage.channel;
		// 日付
		datetimeDay = DateUtil.getNowDateTimeByFormat(DATETIME_DAY_FORMAT);

		// 機種区分
		deviceInfo = DEVICE_KBN;
		/**
		 * ログインステータス
		 * 自動ログインまたはログイン済みで、アクセストークンが有効な場合は「ログイン」とする。
		 */
		loginStatus = autoLoginCheck() ? REQUEST_VALUE_LOGIN_FINISHED_TEXT : REQUEST_VALUE_LOGIN_NOT_FINISHED_TEXT;
		// タイムスタンプ
		timestamp = DateUtil.getNowDateTimeByFormat(TIMESTAMP_FORMAT);
		// CAP ID
		capId = autoLoginCheck() ? SharedPreferencesUtils.getCapId(mContext) : null;
		// OSバージョン
		osVersion = Integer.toString(Build.VERSION.SDK_INT);
		// アプリバージョン
		appVersion = getAppVersion();
		// UUID
		uuId = new UuidManager(mContext).getUUID();

		// events starts anew after trackState sends, so each trackState on the same instance sends
		// the page's events once.
		parseEvents();
	}

	/**
	 * イベントを解析する
	 */
	private void parseEvents() {
		// Pages built without events carry a zero-length array rather than null, since the
		// constructor is varargs, so the length test is what usually returns here.
		if (mPage.events == null || mPage.events.length == 0) {
			return;
		}
		for (SiteCatalystPage.Event event : mPage.events) {
			// Adds the enum constant names; SPOT_EVENT_LIST_MAP, for example, adds "event4".
			this.events.add(event.name());
		}
	}

	/**
	 * trackAction共通のパラメータをセットする
	 */
	private void setTrackActionCommonParams() {
		// 機種区分
		deviceInfo = DEVICE_KBN;
		// タイムスタンプ
		timestamp = DateUtil.getNowDateTimeByFormat(TIMESTAMP_FORMAT);
		// UUID
		uuId = new UuidManager(mContext).getUUID();
		// SC VID
		String vid = SharedPreferencesUtils.getVid(mContext);
		// When no VID is stored, the MD5 of the UUID just read is sent as eVar70 instead.
		scVidApVar = TextUtils.isEmpty(vid) ? CommonUtils.convertMD5(uuId) : vid;
	}

	/**
	 * ページが指定されているかを判定する。 デバッグ時に未指定なら例外を投げる
	 */
	private boolean isValidPageValue() {
		if (mPage == null) {
			if (ApplicationUtils.isDebugable(mContext)) {
				throw new SiteCatalystException("pageを指定してください");
			}
			return false;
		}
		return true;
	}

	/**
	 * @return アプリのバージョン(Integer.toString(versionCode))
	 */
	private String getAppVersion() {
		PackageManager pm = mContext.getPackageManager();
		// Stays 0 if the package lookup fails, so the result is then "0".
		int versionCode = 0;
		try {
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return Integer.toString(versionCode);
	}

	/**
	 * RequestParameterの付いたフィールドから送信パラメータを作成する
	 */
	private Map<String, Object> getContextData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Declared fields include private ones such as channel and server; field.get can read them
		// because the access happens inside this same class.
		Field[] fields = getClass().getDeclaredFields();

		for (Field field : fields) {
			try {
				RequestParameter serializeObj = field.getAnnotation(RequestParameter.class);
				if (serializeObj != null) {
					String serializeName = serializeObj.seriarizeName();
					if (serializeName != null) {
						Object obj = field.get(this);
						// Null fields and empty lists are left out, so events appears only when it
						// has entries; empty strings are still sent.
						if (obj != null
								&& !(obj instanceof List<?> && ((List<?>) obj).size() == 0)) {
							params.put(serializeName, obj);
						}
					}
				}
			} catch (Exception e) {
				DebugLog.e(LOG_TAG, e.getMessage(), e);
			}
		}
		return params;
	}

	/**
	 * デバッグ情報を出力する。
	 * 
	 * @param params
	 *            getContextDataの戻り値
	 */
	private void writeDebugLog(final Map<String, Object> params) {
		// アウトプット
		if (!ApplicationUtils.isDebugable(mContext)) {
			return;
		}
		DebugLog.d(LOG_TAG, "==============================================================================");
		DebugLog.d(LOG_TAG, "[pageName]" + (mPage != null ? mPage.pageName : null));
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			DebugLog.d(LOG_TAG, "[" + entry.getKey() + "]" + toLogValue(entry.getValue()));
		}
	}

	/**
	 * ログ値に変換する
	 */
	private String toLogValue(final Object value) {
		if (value instanceof List<?>) {
			// Lists, here only events, are joined with commas; every other annotated field is a
			// String, so the cast holds for them.
			return StringUtil.join((List) value, ",");
		}
		return (String) value;
	}

	/**
	 * 自動ログインか判定する
	 */
	private boolean autoLoginCheck() {
		// Counts as logged in when either the stored auto-login flag or the has-login preference
		// is set, and only if the access token is also still available.
		return (new LoginDao(mContext).load().mAutoLogin || SharedPreferencesUtils.getHasLogin(mContext))
				&& AccessTokenUtil.isAccessTokenAvailable(mContext);
	}

	/**
	 * Unchecked, so callers of trackState need not declare or catch it.
	 */
	public static class SiteCatalystException extends RuntimeException {

		/**
		 * コンストラクタ
		 * 
		 * @param message
		 *            エラーメッセージ
		 */
		public SiteCatalystException(final String message) {
			super(message);
		}
	}

}
