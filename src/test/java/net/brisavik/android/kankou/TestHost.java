package net.brisavik.android.kankou;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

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

    /** {@link #prepare}, and the app's servers pointed at the shared stand-in server. */
    public static StandInServer onServer() {
        Context app = RuntimeEnvironment.getApplication();
        prepare(app);
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        return server;
    }

    /** Runs the main looper until done holds (the server answers on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
