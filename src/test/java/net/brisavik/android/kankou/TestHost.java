package net.brisavik.android.kankou;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

/**
 * What a device gives the screens and Robolectric leaves unset: the calling package of an
 * in-process query to the shared-UUID provider, which refuses a caller without one (every screen
 * reads the UUID when it tracks its page).
 */
public final class TestHost {

    private TestHost() {
    }

    public static void prepare(Context context) {
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".jp.co.solnevan.smdkibanlib.provider");
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        shadowOf(client.getLocalContentProvider()).setCallingPackage(context.getPackageName());
        client.close();
    }
}
