// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play Services, a sign-in and
// push service not to be had here): only the status constant the app compares with.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
