package net.brisavik.android.kankou;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

/** The tests' host helpers: the app pointed at the stand-in server, the main looper run until done. */
public final class TestHost {

    private TestHost() {
    }

    /** The app's servers pointed at the shared stand-in server. */
    public static StandInServer onServer() {
        Context app = RuntimeEnvironment.getApplication();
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
