// Stand-in for com.crittercism.app.Crittercism (a crash-reporting service, not to be had here):
// breadcrumbs and the user name are only logged with android.util.Log.
package com.crittercism.app;

import android.util.Log;

public final class Crittercism {

    private static final String TAG = "Crittercism";

    private Crittercism() {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.d(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void setUsername(String username) {
        Log.d(TAG, "username: " + username);
    }
}
