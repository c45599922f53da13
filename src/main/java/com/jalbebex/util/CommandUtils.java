package com.jalbebex.util;

import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.jalbebex.registration.tasks.comm.UDTRequestSendRecvTask;

import base.hubble.PublicDefineGlob;
import base.hubble.database.DeviceLocation;

/**
 * Sends one camera command and returns the camera's raw reply ("command: value"), or null.
 */
public class CommandUtils {

    public static String sendCommand(Device device, String command, boolean isInLocal) {
        if (isInLocal) {
            DeviceLocation location = device.getProfile().getDeviceLocation();
            return sendLocalCommand(location.getLocalIp(), location.getLocalPort1(), command);
        }
        return sendRemoteCommand(device.getProfile().getRegistrationId(), command);
    }

    /** ip may be a whole address ("ip:port", as a P2P session's destination is); port is then not added. */
    public static String sendLocalCommand(String ip, String port, String command) {
        String url = "http://" + (ip.indexOf(':') < 0 ? ip + ":" + port : ip) + "/?action=command&command=" + command;
        // The camera's account, as the setup string gave it (buildWifiSetupString)
        return HTTPRequestSendRecvTask.sendRequest_block_for_response(url, cameraUser(), cameraPassword());
    }

    /** The camera's account from the settings, the built-in camera/000000 when unset. */
    public static String cameraUser() {
        return HubbleApplication.AppConfig.getString("string_CameraUser", PublicDefineGlob.DEFAULT_BASIC_AUTH_USR);
    }

    public static String cameraPassword() {
        return HubbleApplication.AppConfig.getString("string_CameraPassword", PublicDefineGlob.DEFAULT_CAM_PWD);
    }

    public static String sendRemoteCommand(String registrationId, String command) {
        String apiKey = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        return UDTRequestSendRecvTask.sendRequest_via_stun2(apiKey, registrationId, command);
    }
}
