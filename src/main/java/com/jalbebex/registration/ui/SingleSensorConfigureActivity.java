package com.jalbebex.registration.ui;

/**
 * The configuration screen started for a sensor ("is_camera" false): the camera configuration
 * screen under the sensor's name.
 */
public class SingleSensorConfigureActivity extends SingleCamConfigureActivity {
}
