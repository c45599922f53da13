package com.jalbebex.p2p;

import android.util.Log;

import com.nxcomm.jstun_android.RmcChannel;

import impl.hubble.IP2pCommunicationHandler;

/**
 * Carries P2pCommunicationManager's camera commands over one camera's RMC channel.
 */
public class RmcCommunicationHandler implements IP2pCommunicationHandler {
    private static final String TAG = "RmcCommunicationHandler";

    private RmcChannel mRmcChannel;

    public RmcCommunicationHandler(RmcChannel rmcChannel) {
        mRmcChannel = rmcChannel;
    }

    /**
     * The command comes prefixed with "action=command&command="; the reply is the camera's, or null.
     */
    @Override
    public String sendCommand(String command) {
        return mRmcChannel.sendCommand(command);
    }

    /**
     * The RMC channel carries commands only; nothing in the app sends talkback over P2P.
     */
    @Override
    public void sendTalkbackData(byte[] data, int offset, int length) {
        Log.d(TAG, "Talkback is not sent over the RMC channel");
    }
}
