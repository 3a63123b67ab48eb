/*
 * Fetches a tracking identifier from an analytics class that is resolved by name at run time.
 * getTrackingIdentifier looks up the class and its no-argument method, calls it with no receiver,
 * and casts the result to String. Any of the four reflective failures yields null instead, and is
 * logged only in debug builds.
 */
package calvizo.rid.log;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import calvizo.core.util.ConfigUtil;

final class AdobeMobileLibraryUtil {

    private AdobeMobileLibraryUtil() {
    }

    static String getTrackingIdentifier() {

        String trackingIdentifier = null;

        try {

            // Looked up by reflection so the Adobe library stays optional
            final Class<?> analyticsClass = Class.forName(ClassInfo.Analytics.CLASS_NAME);
            final Method trackingIdentifierMethod = analyticsClass.getMethod(ClassInfo.Analytics.METHOD_NAME_TRACKING_IDENTIFIER);

            // A null receiver works only because the method is static. A non-String result would
            // throw ClassCastException, which none of the catch blocks handle.
            trackingIdentifier = (String) trackingIdentifierMethod.invoke(null);

        } catch (final ClassNotFoundException e) {

            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }

        } catch (final InvocationTargetException e) {

            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }

        } catch (final NoSuchMethodException e) {

            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }

        } catch (final IllegalAccessException e) {

            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        }

        // Null means the class or method was absent, or the call failed; the caller cannot tell
        // which.
        return trackingIdentifier;
    }

    private static final class ClassInfo {

        private static final class Analytics {

            private static final String CLASS_NAME = "com.adobe." + "mobile." + "Analytics";
            private static final String METHOD_NAME_TRACKING_IDENTIFIER = "getTrackingIdentifier";
        }
    }
}
