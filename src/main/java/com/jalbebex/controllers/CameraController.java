package com.jalbebex.controllers;

import com.jalbebex.devicecommunication.Device;
import com.nxcomm.syvalia.ui.MainActivity;

public class CameraController {

    /** Opens the camera's live view on the main screen. */
    public static void switchToCameraFragment(MainActivity activity, Device device) {
        activity.switchToCameraFragment(device);
    }
}
