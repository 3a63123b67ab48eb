/*
 * Stand-in for the app's servers: points a test's or run's app at the stand-in server through
 * the settings the code reads (the JwsSettings preferences and the manifest meta-data).
 */
package stubs.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import net.brisavik.android.auth.JalanAuth;
import net.brisavik.android.auth.JalanAuthConfig;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.LoginHelper;

import static org.robolectric.Shadows.shadowOf;

public final class StandInSettings {
    private StandInSettings() {
    }

    /**
     * Writes the server's addresses into the settings of the app in context:
     * <ul>
     * <li>JwsSettings base URL (JWS XML APIs; REST host; login base URL and token API)</li>
     * <li>meta-data RYOTEI_API_SERVER_SCHEME=http and SETTINGS_SERVER_AUTHORITY (REST clients)</li>
     * <li>meta-data R2_SDS_SERVER_URL, R2_RID_LOG_SERVER_URL, R2_RID_AUTH_SERVER_URL,
     * calvizo.pusna.rs.R2_PUSNA_RS_URL (calvizo)</li>
     * <li>meta-data STATIC_SERVER_URL (static XML), PP_SERVER_URL (the geo-area
     * SDK's API and list hosts): the settings that replace hosts the code fixed</li>
     * </ul>
     * and then re-runs the app's login setup, which read the base URL at start, as the next launch would;
     * the login front and SSO API, whose hosts come from resources, are the server's too.
     */
    public static void point(Context context, StandInServer server) {
        String base = server.baseUrl();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("jp.co.velravik.rs1.jws.base_url", base)
                .commit();
        new LoginHelper().initializeAuthLibrary(context);
        JalanAuthConfig login = JalanAuth.INSTANCE.getConfig();
        JalanAuth.initialize(JalanAuthConfig.newBuilder().setBaseUrl(login.getBaseUrl()).setClientId(login.getClientId())
                .setFrontUrl(base).setApiUrl(base).setAnalyticsCallback(login.getAnalyticsCallback())
                .setAppType(context.getString(R.string.oidc_app_type)).setConsumerKey(login.getConsumerKey())
                .setSignatureKey(login.getSignatureKey()).build());
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Bundle meta = info.applicationInfo.metaData;
        if (meta == null) {
            meta = new Bundle();
            info.applicationInfo.metaData = meta;
        }
        meta.putString("RYOTEI_API_SERVER_SCHEME", "http");
        meta.putString("SETTINGS_SERVER_AUTHORITY", server.authority());
        meta.putString("R2_SDS_SERVER_URL", base + "sds-api");
        meta.putString("R2_RID_LOG_SERVER_URL", base + "rid");
        meta.putString("R2_RID_AUTH_SERVER_URL", base + "rid/auth");
        meta.putString("calvizo.pusna.rs.R2_PUSNA_RS_URL", base + "push/");
        meta.putString("STATIC_SERVER_URL", base);
        meta.putString("PP_SERVER_URL", base);
        if (context.getApplicationInfo().metaData == null) {
            context.getApplicationInfo().metaData = meta;
        } else if (context.getApplicationInfo().metaData != meta) {
            context.getApplicationInfo().metaData.putAll(meta);
        }
    }
}
