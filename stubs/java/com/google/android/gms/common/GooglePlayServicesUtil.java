// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play Services, not to
// be had here): the services are always reported as available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
