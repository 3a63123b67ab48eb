/*
 * Posts a review as a multipart request. The caller fills a map keyed by the KEY_ constants; post
 * checks that an access token exists and sends it with the map, adding the image as a file part
 * when a path is given. A missing or empty token throws InvalidAuthException before any network
 * call.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.TypedFile;

/**
 * 口コミ登録API
 */
public class PostReviewClient extends JalanRestClient.XMLClient.SecureClient {

    /**
     * These part names are used as map keys. KEY_ACCESS_TOKEN and KEY_IMG_FILE are filled by post
     * and the Api annotations, not by the caller's map.
     */
    public static final String KEY_RATING = "rating";
    public static final String KEY_ODK_TYPE = "odk_type";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_YEAR = "year";
    public static final String KEY_MONTH = "month";
    public static final String KEY_DAY = "day";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_EVT_ID = "evt_id";
    public static final String KEY_SPT_ID = "spt_id";
    public static final String KEY_IMG_FILE = "img_file";

    /**
     * Values meant for the KEY_ODK_TYPE entry of the map.
     */
    public static final int ODK_TYPE_SPOT = 1;
    public static final int ODK_TYPE_EVENT = 2;

    public PostReviewClient(Context context) {
        super(context);
    }

    public JalanRestClient.RyoteiResults post(String imagePath, Map<String, String> data) throws JalanRestClient.JalanRestClientException {
        JalanRestClient.RyoteiResults ryoteiResults;
        // リクエスト
        if (TextUtils.isEmpty(getAccessToken())) throw new JalanRestClient.InvalidAuthException(null);
        // A null or empty path selects the overload with no file part. Otherwise the file is sent
        // as an application/octet-stream part.
        if (!TextUtils.isEmpty(imagePath)) {
            TypedFile tFile = new TypedFile("application/octet-stream", new File(imagePath));
            ryoteiResults = createAuthAdapter(Api.class, JalanRestClient.JalanAuthJsonResults.class).request(getAccessToken(), data, tFile);
        } else {
            ryoteiResults = createAuthAdapter(Api.class, JalanRestClient.JalanAuthJsonResults.class).request(getAccessToken(), data);
        }
        return ryoteiResults;
    }

    /**
     * Two overloads share one path so that the image part can be left out entirely rather than
     * sent empty.
     */
    interface Api {
        String PATH = "/ou/oua1000/xauth/kuchikomi/post.do";

        @Multipart
        @POST(PATH)
        JalanRestClient.RyoteiResults request(@Part(PostReviewClient.KEY_ACCESS_TOKEN) String accessToken,
                                                @PartMap Map<String, String> data) throws JalanRestClient.JalanRestClientException;

        @Multipart
        @POST(PATH)
        JalanRestClient.RyoteiResults request(@Part(PostReviewClient.KEY_ACCESS_TOKEN) String accessToken,
                                                @PartMap Map<String, String> data,
                                                @Part(PostReviewClient.KEY_IMG_FILE) TypedFile imgFile) throws JalanRestClient.JalanRestClientException;
    }
}
