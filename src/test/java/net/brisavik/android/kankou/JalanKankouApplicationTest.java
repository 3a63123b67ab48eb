package net.brisavik.android.kankou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;

import jp.co.solnevan.smdkibanlib.UuidManager;
import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

import net.brisavik.android.auth.JalanAuth;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.core.util.ConfigUtil;

@RunWith(RobolectricTestRunner.class)
public class JalanKankouApplicationTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startSavesTheVisitorIdAsTheMd5OfTheInstallId() {
        assertTrue(app instanceof JalanKankouApplication);
        String vid = SharedPreferencesUtils.getVid(app);
        assertEquals(CommonUtils.convertMD5(new UuidManager(app).getUUID()), vid);
        assertEquals(32, vid.length());
    }

    @Test
    public void startInitializesTheLoginLibraryFromTheSettings() {
        Resources res = app.getResources();
        int index = JwsSettings.getApiKeyIndex(app, JwsSettings.getBaseUrl(app));
        String clientId = ConfigUtil.isDebug() ? res.getStringArray(R.array.oidc_client_ids)[index]
                : res.getString(R.string.oidc_client_id_release);

        assertEquals(clientId, JalanAuth.INSTANCE.getConfig().getClientId());
    }

    @Test
    public void staticDocumentsFollowTheStaticServerSetting() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("STATIC_SERVER_URL", "http://127.0.0.1:8123/");

        assertEquals("http://127.0.0.1:8123/jalan/doc/app/kankou/app_settings_android.xml",
                HandlerUtils.getUri("jalan/doc/app/kankou/app_settings_android.xml"));
    }
}
