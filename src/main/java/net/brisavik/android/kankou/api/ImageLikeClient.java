/*
 * Posts a like for one image as a multipart form with a single imgId part, and parses the XML
 * reply into ImageLikeResult. It sends no API key and uses the plain adapter, so errors come back
 * as a bare RetrofitError.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import net.brisavik.android.kankou.rest.ImageLikeResult;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

/**
 * 画像のいいね送信.
 */
public class ImageLikeClient extends JalanRestClient.XMLClient.SecureClient {
    public ImageLikeClient(Context context) {
        super(context);
    }

    public interface Api {
        String IMAGE_LIKE_PATH = "/ou/oua1100/xauth/ryotei/oua1110.do";

        String KEY_IMAGE_ID = "imgId";

        @Multipart
        @POST(IMAGE_LIKE_PATH)
        ImageLikeResult like(@Part(KEY_IMAGE_ID) String imgId);
    }

    public ImageLikeResult like(String imgId) {
        return createAdapter(Api.class).like(imgId);
    }
}
