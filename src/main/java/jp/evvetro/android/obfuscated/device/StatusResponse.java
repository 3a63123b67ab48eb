/*
 * Parses a status-check result map into a status code, a creation time, a geo-area detection limit
 * and a polygon flag.
 */
package jp.evvetro.android.obfuscated.device;

import java.util.HashMap;

/**
 * statusチェックの結果を保持します
 */
public final class StatusResponse {

	/** 結果の種類 */
	private int getStatusCode;
	/** 作成日時 */
	private String created;
	/** ジオエリア検出の上限 */
	private int geoareaDetectLimit;
	/** ポリゴンエリアの判定を有効にするかどうか */
	private boolean isPolygonEnable;

	/**
	 * コンストラクタ
	 */
	public StatusResponse(HashMap<String, String> statusCheckResult) {
		try {
			// A missing or non-numeric status_code throws into the catch below. Fields not yet set
			// keep their defaults (0, null, false), so isPolygonEnable ends up false there rather
			// than the usual true.
			getStatusCode = Integer.parseInt(statusCheckResult.get("status_code"));
			created = statusCheckResult.get("created");
			if (statusCheckResult.containsKey("geoarea_detect_limit")) {
				geoareaDetectLimit = Integer.parseInt(statusCheckResult.get("geoarea_detect_limit"));
			} else {
				// A missing limit is stored as 0.
				geoareaDetectLimit = 0;
			}
			// Only a present key is parsed. Any value other than "true" in any letter case, such
			// as "1", gives false.
			if (!statusCheckResult.containsKey("polygon_enable")) {
				// フラグが無い場合はtrueとして処理する
				isPolygonEnable = true;
			} else {
				isPolygonEnable = Boolean.parseBoolean(statusCheckResult.get("polygon_enable"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getStatusCodeを取得する
	 * @return getStatusCode
	 */
	public final int getStatusCode() {
		return getStatusCode;
	}

	/**
	 * createdを取得する
	 * @return created
	 */
	public final String getCreated() {
		return created;
	}

	/**
	 * geoareaDetectLimit を取得する
	 * @return geoareaDetectLimit
	 */
	public final int getGeoareaDetectLimit() {
		return geoareaDetectLimit;
	}

	public final boolean isPolygonEnable() {
		return isPolygonEnable;
	}

}
