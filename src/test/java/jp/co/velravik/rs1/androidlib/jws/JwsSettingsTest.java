package jp.co.velravik.rs1.androidlib.jws;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.velravik.rs1.androidlib.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JwsSettingsTest {

    @Test
    public void savesTheConnectionSettingsThatTheGettersRead() {
        JwsSettings activity = Robolectric.buildActivity(JwsSettings.class).setup().get();
        String[] urls = activity.getResources().getStringArray(R.array.jws_base_urls);
        String[] keys = activity.getResources().getStringArray(R.array.jws_api_kyes);
        assertEquals(urls[0], JwsSettings.getBaseUrl(activity));

        // what a pick in the list and a typed value do
        ListPreference baseUrl = (ListPreference) activity.findPreference("jp.co.velravik.rs1.jws.base_url");
        if (baseUrl.getOnPreferenceChangeListener().onPreferenceChange(baseUrl, urls[2])) {
            baseUrl.setValue(urls[2]);
        }
        EditTextPreference username = (EditTextPreference) activity.findPreference("jp.co.velravik.rs1.jws.username");
        if (username.getOnPreferenceChangeListener().onPreferenceChange(username, "tester")) {
            username.setText("tester");
        }
        EditTextPreference password = (EditTextPreference) activity.findPreference("jp.co.velravik.rs1.jws.password");
        if (password.getOnPreferenceChangeListener().onPreferenceChange(password, "secret")) {
            password.setText("secret");
        }

        assertEquals(urls[2], JwsSettings.getBaseUrl(activity));
        assertEquals(urls[2], baseUrl.getSummary());
        assertEquals("tester", JwsSettings.getUsername(activity));
        assertEquals("secret", JwsSettings.getPassword(activity));
        assertEquals(2, JwsSettings.getApiKeyIndex(activity, urls[2]));
        // debuggable builds (as here) take the key of the chosen base URL; release builds keep the given key
        assertEquals(keys[2], JwsSettings.getApiKey(activity, "release-key"));
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("release-key", JwsSettings.getApiKey(activity, "release-key"));
    }
}
