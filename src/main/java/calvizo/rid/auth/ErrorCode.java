package calvizo.rid.auth;

/**
 * 認証失敗の理由。サーバーの返すエラーコード（OAuth 2.0 のエラーコード）に対応する。
 */
public enum ErrorCode {

    INVALID_REQUEST("invalid_request"),
    INVALID_CLIENT("invalid_client"),
    INVALID_GRANT("invalid_grant"),
    UNAUTHORIZED_CLIENT("unauthorized_client"),
    UNSUPPORTED_GRANT_TYPE("unsupported_grant_type"),
    TEMPORARILY_UNAVAILABLE("temporarily_unavailable"),
    SERVER_ERROR("server_error"),
    UNKNOWN(null);

    private final String mResponseCode;

    ErrorCode(String responseCode) {
        mResponseCode = responseCode;
    }

    /**
     * @param responseCode レスポンスJSONの "error" の値
     * @return 一致するエラー。無ければ UNKNOWN
     */
    public static ErrorCode fromResponseErrorCode(String responseCode) {
        for (ErrorCode code : values()) {
            if (code.mResponseCode != null && code.mResponseCode.equals(responseCode)) {
                return code;
            }
        }
        return UNKNOWN;
    }

    /**
     * @param body エラーコードを含むレスポンスボディ（503 のとき）
     * @return 含まれるエラー。無ければ UNKNOWN
     */
    public static ErrorCode fromResponseErrorCodeContained(String body) {
        if (body != null) {
            for (ErrorCode code : values()) {
                if (code.mResponseCode != null && body.contains(code.mResponseCode)) {
                    return code;
                }
            }
        }
        return UNKNOWN;
    }
}
