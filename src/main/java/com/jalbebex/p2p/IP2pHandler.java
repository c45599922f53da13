/*
 * Receives the three events NetworkChangeReceiver dispatches: camera status change, network change
 * completed and network disconnected.
 */
package com.jalbebex.p2p;

public interface IP2pHandler {
    void onCameraStatusChanged();
    void onNetworkChangeCompleted();
    void onNetworkDisconnected();
}
