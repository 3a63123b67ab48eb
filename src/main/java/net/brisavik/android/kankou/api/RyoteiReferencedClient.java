/*
 * Posts one ryoteiId as a multipart part and returns the parsed RyoteiReferencedResult.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import net.brisavik.android.kankou.rest.RyoteiReferencedResult;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public class RyoteiReferencedClient extends JalanRestClient.XMLClient.SecureClient {

    public interface Api {
        String RYOTEI_REFERENCED_PATH ="/ou/oua1100/xauth/ryotei/oua1109.do";
        String KEY_RYOTEI_ID = "ryoteiId";

        @Multipart
        @POST(RYOTEI_REFERENCED_PATH)
        RyoteiReferencedResult referenced(@Part(KEY_RYOTEI_ID) String ryoteiId);

    }

    public RyoteiReferencedClient(Context context) {
        super(context);
    }

    /**
     * 旅程を参照されたことを登録する(XMLClient)
     *
     * @param ryoteiId ryoteiId
     * @return RyoteiReferencedResult
     */
    public RyoteiReferencedResult referenced(String ryoteiId) {
        // Built with createAdapter rather than createAuthAdapter, so no access token is checked or
        // sent, and the result does not pass through checkRyoteiAuthResults.
        Api api = createAdapter(Api.class);
        return api.referenced(ryoteiId);
    }
}
