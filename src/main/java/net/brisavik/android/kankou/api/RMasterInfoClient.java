/*
 * Fetches master data for an int mode through a GET with a mode query parameter. No access token
 * is sent and no result check is made.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import net.brisavik.android.kankou.rest.RMasterInfo;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * マスタ情報取得API
 */
public class RMasterInfoClient extends JalanRestClient.XMLClient.SecureClient {
    public static final String KEY_MODE = "mode";

    public static final int MODE_COMPANION = 1;
    public static final int MODE_COMPANION_COUNT = 5;

    /**
     * Mode values for getInfo; any int passed is sent unchanged.
     */
    public static final int MODE_THEME = 2;
    public static final int MODE_GENRE = 3;
    public static final int MODE_TRANSPORTATION = 4;

    public RMasterInfoClient(Context context) {
        super(context);
    }

    /**
     * Returns the parsed results; a transport failure is not caught here.
     */
    public RMasterInfo.Results getInfo(int mode) {
        return createAdapter(Api.class).getInfo(mode);
    }

    public interface Api {
        String R_MASTER_INFO_PATH = "/ou/oua1100/xauth/ryotei/oua1112.do";

        @GET(R_MASTER_INFO_PATH)
        RMasterInfo.Results getInfo(@Query(KEY_MODE) int mode);
    }
}
