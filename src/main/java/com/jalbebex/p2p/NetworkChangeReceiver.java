/*
 * Turns system broadcasts into calls on an IP2pHandler. A connectivity change becomes
 * onNetworkDisconnected when neither Wi-Fi nor mobile is connected or connecting. It becomes
 * onNetworkChangeCompleted when the state settles on a connected interface. The P2pManager
 * camera-list broadcast becomes onCameraStatusChanged. The handler is fixed at construction and
 * may be null, in which case events are only logged.
 */
package com.jalbebex.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Checked for null before every callback, so a receiver built with null only logs.
     */
    private IP2pHandler actionHandler = null;

    public NetworkChangeReceiver(IP2pHandler handler) {
        this.actionHandler = handler;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either may be null on a device without that radio.
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo.State mobileState = null;
            NetworkInfo.State wifiState = null;
            if (mobileInfo != null) {
                mobileState = mobileInfo.getState();
            }
            if (wifiInfo != null) {
                wifiState = wifiInfo.getState();
            }
            Log.d("mbp", "wifi state: " + wifiState + ", mobile state: " + mobileState);

            // isConnected counts CONNECTING as up, so Wi-Fi that is still connecting keeps the
            // disconnected callback from firing.
            boolean isWifiConnected = isConnected(wifiInfo);
            boolean isMobileConnected = isConnected(mobileInfo);
            if (!isWifiConnected && !isMobileConnected) { // when we do not have any connectivity
                Log.d("mbp", "All network interfaces are disconnected");
                if (actionHandler != null) {
                    actionHandler.onNetworkDisconnected();
                }
            }
            else if (wifiInfo != null) {
                // Mobile network case
                if (mobileInfo != null) {
                    // exactly one interface is connected while the other one is down
                    boolean isProviderChanged =
                            (wifiInfo.isConnected() && !mobileInfo.isConnectedOrConnecting())
                            || (!wifiInfo.isConnectedOrConnecting() && mobileInfo.isConnected());
                    // Wi-Fi CONNECTED with mobile DISCONNECTED fires. Wi-Fi CONNECTED with mobile
                    // CONNECTING fires nothing, and so does the case where both are only
                    // CONNECTING; a later broadcast decides.
                    if (isProviderChanged) {
                        if (actionHandler != null) {
                            actionHandler.onNetworkChangeCompleted();
                        }
                    }
                }
                // WiFi cases
                else {
                    // With no mobile info, only fully connected Wi-Fi fires; CONNECTING waits for
                    // a later broadcast.
                    if (wifiInfo.isConnected()) {
                        Log.d("mbp", "WiFi is connected, mobile info is null");
                        if (actionHandler != null) {
                            actionHandler.onNetworkChangeCompleted();
                        }
                    }
                }
            } else if (mobileInfo != null) {
                if (mobileInfo.isConnected()) {
                    Log.d("mbp", "WiFi info is null, mobile network is connected");
                    if (actionHandler != null) {
                        actionHandler.onNetworkChangeCompleted();
                    }
                }
            } else {
                Log.d("mbp", "WiFi info is null, mobile network info is null");
            }
        }
        else if (action.equals(P2pManager.ACTION_CAMERA_LIST_CHANGED)) {
            Log.d("mbp", "Received: P2pManager.ACTION_CAMERA_LIST_CHANGED");
            if (actionHandler != null) {
                actionHandler.onCameraStatusChanged();
            }
        }
    }

    /**
     * A null NetworkInfo counts as down, so a missing radio never blocks the disconnected check.
     */
    private boolean isConnected(NetworkInfo networkInfo) {
        boolean isConnected = false;
        if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {
            isConnected = true;
        }
        return isConnected;
    }
}
