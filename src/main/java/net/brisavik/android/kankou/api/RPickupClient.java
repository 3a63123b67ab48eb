/*
 * Loads a static XML document per month through the settings client, with the month filling the
 * {month} part of the path.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import net.brisavik.android.kankou.rest.RPickup;

import retrofit.http.GET;
import retrofit.http.Path;

public class RPickupClient extends JalanRestClient.XMLClient.SettingsClient {

    public RPickupClient(Context context) {
        super(context);
    }

    public RPickup.Results getInfo(int month) {
        return createAdapter(Api.class).getInfo(month);
    }

    public interface Api {
        /**
         * A month of 4 requests top_4.xml. No zero padding is added and no range check is made.
         */
        String R_TOP = "/jalan/doc/app/kankou/top_{month}.xml";

        @GET(R_TOP)
        RPickup.Results getInfo(@Path("month") int month);
    }
}
