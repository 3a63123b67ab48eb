package calvizo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Test helper: sets the app's manifest meta-data, e.g. a server address that nothing answers.
 */
public final class MetaData {
    private MetaData() {
    }

    public static void put(Context context, String key, String value) {
        Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        meta.putString(key, value);
    }

    /** An address on this machine where no server listens. */
    public static String unreachableUrl(String path) throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/" + path;
        }
    }
}
