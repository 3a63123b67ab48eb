package net.brisavik.android.kankou.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import calvizo.rid.auth.RidAuthLoginManager;

/**
 * Debug screen (from About, debug builds only): the RID auth server the app is set to (manifest
 * meta-data R2_RID_AUTH_SERVER_URL) and the stored access token, which it can clear.
 */
public class RidAuthSettingsActivity extends AppCompatActivity {

    private static final String META_SERVER_URL = "R2_RID_AUTH_SERVER_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rid_auth_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.rid_auth_settings_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RidAuthLoginManager.saveAccessToken(getApplicationContext(), null);
                showSettings();
            }
        });
        showSettings();
    }

    private void showSettings() {
        String serverUrl = null;
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            serverUrl = meta == null ? null : meta.getString(META_SERVER_URL);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        ((TextView) findViewById(R.id.rid_auth_settings_text)).setText(getString(R.string.rid_auth_settings_text,
                serverUrl, RidAuthLoginManager.getAccessToken(getApplicationContext())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
