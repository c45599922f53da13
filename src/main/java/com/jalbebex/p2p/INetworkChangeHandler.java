/*
 * Callback contract with one method, signalling that a network change has completed.
 */
package com.jalbebex.p2p;

public interface INetworkChangeHandler {
    void onNetworkChangeCompleted();
}
