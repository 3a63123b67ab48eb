package jp.co.solnevan.smdkibanlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UuidManagerTest {

    @Test
    public void makesOneInstallIdKeepsItAndServesItThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".jp.co.solnevan.smdkibanlib.provider");
        // on a device an in-process query carries this app as the caller; Robolectric leaves it unset
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        shadowOf(client.getLocalContentProvider()).setCallingPackage(context.getPackageName());
        client.close();

        String id = new UuidManager(context).getUUID();
        UUID.fromString(id);
        assertEquals(id, new UuidManager(context).getUUID());
        assertEquals(id, context.getSharedPreferences(context.getPackageName() + ".rsid", Context.MODE_PRIVATE)
                .getString("recruit_share_id", null));

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(id, cursor.getString(cursor.getColumnIndex("recruit_share_id")));
        cursor.close();
    }

    @Test
    public void providerRefusesAnAppThatDoesNotDeclareItToo() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".jp.co.solnevan.smdkibanlib.provider");
        context.getSharedPreferences(context.getPackageName() + ".rsid", Context.MODE_PRIVATE).edit()
                .putString("recruit_share_id", "0c4c1e64-4a5e-4a4e-9a36-0a1f6a3b2c55").commit();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(context.getPackageManager()).installPackage(other);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        shadowOf(client.getLocalContentProvider()).setCallingPackage(other.packageName);
        client.close();

        assertNull(context.getContentResolver().query(uri, null, null, null, null));
    }
}
