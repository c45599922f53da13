/*
 * Callback receiving a NAT check result as a single string.
 */
package com.jalbebex.p2p;

public interface OnNatCheckListener {
    public void onCompleted(String resultData);
}
