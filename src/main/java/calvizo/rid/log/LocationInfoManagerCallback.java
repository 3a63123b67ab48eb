/*
 * Delivers a lookup's permission status and its coordinates, which are null when unavailable.
 */
package calvizo.rid.log;

interface LocationInfoManagerCallback {

    void onFinish(int paramPermissionStatus, Double latitude, Double longitude);
}
