/*
 * Holds the fixed values shared by the logging package: limits and timings for log storage and
 * location lookup, file and preference names, the JSON keys and enumerated values that make up a
 * log request, and the cipher settings for encrypting the identifier. The nested classes follow
 * the nesting of the request JSON. Each THIS constant names a sub-object, and its sibling
 * constants name that object's fields.
 */
package calvizo.rid.log;

import android.util.Base64;

import com.squareup.okhttp.MediaType;

final class Constants {

    /**
     * LogFileUtil.disposeExceeded trims the stored array to this many entries and keeps the
     * newest. For example, 1003 stored entries become the entries at indexes 3 through 1002.
     */
    static final int MAX_LOG_SIZE = 1000;
    static final long LOCATION_RETRIEVING_LOOP_INTERVAL = 500L;
    /**
     * Milliseconds passed to Timer.schedule in LocationInfoManager.request. If no fix arrives
     * within 10000 ms, the lookup finishes with null coordinates.
     */
    static final long LOCATION_WAITING_LIMIT = 10000L;
    /**
     * NO_WRAP keeps the Base64 output on a single line with no line breaks, so it can sit inside
     * one JSON string value.
     */
    static final int RID_ENCRYPTION_BASE64_FLAG = Base64.NO_WRAP;
    static final String AUTH_PATH = "log";
    static final String HMAC_SECRET_KEY = "YOUR_HMAC_SECRET_KEY";
    /**
     * Resolved through Context.getFileStreamPath, so the file lives in the app's private files
     * directory. AtomicFile keeps its backup next to it.
     */
    static final String RID_LOG_SERIALIZED_FILE = "logs.dat";
    /**
     * Key of the array inside the stored and sent JSON object. Each element of that array is one
     * log entry.
     */
    static final String REQUEST_PARAM_ROOT = "logs";
    /**
     * Charset for converting log JSON to and from bytes. printLog and readLog must agree on it, or
     * stored logs will not parse.
     */
    static final String RID_LOG_ENC = "UTF-8";
    static final String META_SERVER_URL_KEY = "R2_RID_LOG_SERVER_URL";
    static final String LOG_REQUEST_HEADER_CONTENT_TYPE_NAME = "Content-type";
    static final String LOG_REQUEST_HEADER_CONTENT_TYPE_VALUE = "application/json";
    static final String HMAC_MAP_KEY_SEPARATOR = ".";
    /**
     * Built from the header value plus a charset parameter, giving "application/json;
     * charset=utf-8".
     */
    static final MediaType LOG_REQUEST_ENC = MediaType.parse(LOG_REQUEST_HEADER_CONTENT_TYPE_VALUE + "; charset=utf-8");
    static final String LAUNCH_COUNT_XML = "calvizo-rid-log-launch-count.xml";
    static final String TOTAL_LAUNCH_COUNT_PREFERENCE_KEY = "calvizo-rid-log-launch-count-total";
    static final String CURRENT_LAUNCH_COUNT_PREFERENCE_KEY = "calvizo-rid-log-launch-count-current-";

    static final class PushPermission {

        /**
         * Appended to a package name to form that package's own C2D_MESSAGE permission name.
         */
        static final String PERMISSION_C2D_MESSAGE_SUFFIX = ".permission.C2D_MESSAGE";
        static final String C2DM_PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";
        static final String C2D_MESSAGE_PROTECTION_LEVEL = "signature";
    }

    static final class RequestParams {

        static final String RID = "rid";
        static final String PUSNA_RS_DEVICE_ID = "pusnaDeviceId";
        static final String OS = "os";
        static final String OS_VERSION = "osVersion";
        static final String LANGUAGE = "language";
        static final String SECRET = "secret";
        static final String VECTOR = "vector";
        static final String APP_ID = "appId";
        static final String LOG_ID = "logId";
        static final String ADOBE_ANALYTICS_ID = "adobeAnalyticsId";
        static final String HMAC_SIGNATURE = "hmacSignature";

        static final class Device {

            static final String THIS = "device";
            static final String NAME = "name";
            static final String CARRIER = "carrier";
            static final String MODEL = "model";
        }

        static final class Push {

            static final String THIS = "push";
            static final String PERMISSION_STATUS = "permissionStatus";
        }

        static final class Diagnostics {

            static final String THIS = "diagnostics";
            static final String APP_VERSION = "appVersion";
            static final String CURRENT_LAUNCH_COUNT = "currentLaunchCount";
            static final String TOTAL_LAUNCH_COUNT = "totalLaunchCount";
        }

        static final class Event {

            static final String THIS = "event";
            static final String DATETIME = "datetime";
            static final String ACTION = "action";
            static final String CATEGORY = "category";
            static final String LABEL = "label";
            static final String VALUE = "value";
        }

        static final class Location {

            static final String THIS = "location";
            static final String LATITUDE = "latitude";
            static final String LONGITUDE = "longitude";
            static final String PERMISSION_STATUS = "permissionStatus";
        }
    }

    static final class RequestValues {

        static final String OS = "android";

        static final class Location {

            static final class PermissionStatus {

                /**
                 * createLocationPermissionStatus returns one of these. -1 means neither location
                 * permission is declared in the manifest. 0 means a permission is declared but not
                 * granted, or no usable provider is enabled. 1 means a permission is granted and a
                 * matching provider is enabled.
                 */
                static final int NOT_REQUIRED_BY_APP = -1;
                static final int DENIED_BY_USER = 0;
                static final int GRANTED_BY_USER = 1;
            }

        }

        static final class Event {

            static final class Action {

                static final String LAUNCH = "launch";
                static final String RESUME = "resume";
                static final String LOGIN = "login";
                static final String LOGOUT = "logout";
            }

            static final class Category {

                static final String SYSTEM = "__system";
                static final String APP = "__app";
            }
        }

        static final class Push {

            static final class PermissionStatus {

                /**
                 * Uses the same numeric codes as the location status but is kept as a separate
                 * set.
                 */
                static final int NOT_REQUIRED_BY_APP = -1;
                static final int DENIED_BY_USER = 0;
                static final int GRANTED_BY_USER = 1;
            }
        }
    }

    static final class RID_ENCRYPTION {

        static final class RID {

            static final String ENCRYPT_KEY_ALGORITHM = "AES";
            /**
             * CBC with PKCS5 padding pads the plaintext to a multiple of 16 bytes and needs a
             * 16-byte IV, which is what IV_LENGTH is.
             */
            static final String ENCRYPT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
            static final String CHARSET = "UTF-8";
            static final String IV_CHARSET = "UTF-8";
            static final int IV_LENGTH = 16;
            /**
             * A 16-byte key selects AES-128.
             */
            static final int COMMON_KEY_LENGTH = 16;
            /**
             * Contains the 62 ASCII letters and digits. Each takes one byte in UTF-8, so IV_LENGTH
             * characters drawn from this set encode to exactly 16 bytes.
             */
            static final String IV_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }

        static final class COMMON_KEY {

            // PEMは気にせず改行を入れておく
            static final String PEM =
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD3ky3GhbI6qMxuGz47cZpF/NwO\n" +
                            "Gs/+XF7LFhOsmuWlhSdXN7Pjvsta7DCyrvGKWJ8hVKx+RmzG0J3zXPkCI5x5FcvT\n" +
                            "5ETr/BJd5/cuFJJxfBrcPIVbXwVYyJJLyV4T6XFn6mEiLBy6SKeIlDx5feV0P5yy\n" +
                            "DfKHkOm0EMJXnD20HQIDAQAB\n";

            static final String DER_ALGORITHM = "RSA";
            /**
             * ECB here carries no block chaining, because RSA encrypts a single block. OAEP with
             * SHA-1 limits each plaintext to the modulus length minus 42 bytes, which is ample for
             * a 16-byte common key.
             */
            static final String ALGORITHM = DER_ALGORITHM + "/ECB/OAEPWithSHA1AndMGF1Padding";
        }
    }
}
