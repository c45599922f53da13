/*
 * Reports whether the mobile-data network is connected, using the system ConnectivityManager; the
 * activity itself adds nothing else.
 */
package com.obbefen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectToNetworkActivity extends Activity {

    /** True when the phone is online through mobile data. */
    public static boolean haveInternetViaOtherMedia(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing mobile network entry both end as false.
        NetworkInfo mobile = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }
}
