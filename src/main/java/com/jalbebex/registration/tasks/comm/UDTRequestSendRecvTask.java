package com.jalbebex.registration.tasks.comm;

import android.util.Log;

import base.hubble.meapi.Device;
import base.hubble.meapi.device.SendCommandResponse;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Camera commands for a camera that is not on the local network: the server passes them on.
 */
public class UDTRequestSendRecvTask {
    private static final String TAG = "UDTRequestSendRecvTask";

    private static final String COMMAND_PREFIX = "action=command&command=";

    /**
     * @param request the command, with or without the "action=command&command=" prefix
     * @return the camera's reply, or null when it gave none
     */
    public static String sendRequest_via_stun2(String apiKey, String registrationId, String request) {
        String command = request.startsWith(COMMAND_PREFIX) ? request.substring(COMMAND_PREFIX.length()) : request;
        try {
            SendCommandResponse res = Device.sendCommand(apiKey, registrationId, command);
            if (res != null && res.getStatus() == HttpURLConnection.HTTP_OK && res.getSendCommandResponseData() != null) {
                return res.getSendCommandResponseData().getDevice_response().getBody();
            }
        } catch (IOException e) {
            Log.d(TAG, "Remote command failed: " + e.getMessage());
        }
        return null;
    }
}
