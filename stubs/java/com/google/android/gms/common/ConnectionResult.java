/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which
 * can't run here without the Play services app: the result code that a connection reports.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
