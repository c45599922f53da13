/*
 * Callbacks for a P2P session opening with its clients, failing to open, or closing by server or
 * not.
 */
package com.jalbebex.p2p;

import com.nxcomm.jstun_android.P2pClient;

public interface IP2pListener {
    public void onP2pSessionOpenSucceeded(P2pClient[] p2pClients);
    public void onP2pSessionOpenFailed();
    public void onP2pSessionClosed(boolean isDisconnectedByServer);
}
