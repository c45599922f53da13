package com.jalbebex.registration.ui;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.hubble.PublicDefineGlob;
import base.hubble.database.DeviceLocation;
import base.hubble.database.DeviceProfile;
import base.hubble.meapi.device.AddNewDeviceResponse;

import com.inanny.camera.R;
import com.jalbebex.actors.Actor;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.devicecommunication.IWifiDevice;
import com.jalbebex.devicecommunication.models.AuthenticationMode;
import com.jalbebex.devicecommunication.models.WifiAccessPoint;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.localytics.CameraAddEvent;
import com.jalbebex.localytics.CameraPairEvent;
import com.jalbebex.registration.PublicDefine;

import java.net.HttpURLConnection;
import java.util.TimeZone;

import kotlin.Pair;

/**
 * Adds a camera: joins the camera's own access point, reads its id and firmware, gives it the home
 * Wi-Fi the user typed and registers it on the server under the name the user typed. Extras
 * "token" (the api key) and "is_camera"; RESULT_OK once the camera is on the account.
 */
public class SingleCamConfigureActivity extends Activity {

    private String token;
    private TextView message;
    private View done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_cam_configure);
        token = getIntent().getStringExtra("token");
        message = (TextView) findViewById(R.id.configure_message);
        done = findViewById(R.id.configure_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configure();
            }
        });
    }

    private void configure() {
        final String name = ((EditText) findViewById(R.id.configure_camera_name)).getText().toString().trim();
        final String ssid = ((EditText) findViewById(R.id.configure_wifi_name)).getText().toString();
        final String key = ((EditText) findViewById(R.id.configure_wifi_password)).getText().toString();
        if (name.isEmpty() || ssid.isEmpty()) {
            message.setText(R.string.enter_camera_name_and_wifi_name);
            return;
        }
        done.setEnabled(false);
        message.setText(R.string.adding_camera);
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean added = addCamera(name, ssid, key);
                CameraAddEvent.getInstance().setAction(added ? CameraAddEvent.Action.Yes : CameraAddEvent.Action.No);
                CameraAddEvent.getInstance().trackEvent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (added) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            message.setText(R.string.add_camera_failed);
                            done.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    /** Runs off the main thread; true once the camera is registered. The outcome goes to CameraPairEvent. */
    private boolean addCamera(String name, String ssid, String key) {
        CameraPairEvent pairEvent = CameraPairEvent.getInstance();
        try {
            String accessPoint = findCameraAccessPoint();
            if (accessPoint == null) {
                pairEvent.setFailureReason(CameraPairEvent.FailureReason.SCAN_CAMERA_FAILED);
                return false;
            }
            // The new camera, known so far only by its access point; the phone reaches it on the
            // address joining that access point gives, at the cameras' port.
            DeviceProfile profile = new DeviceProfile();
            profile.setHostSSID(accessPoint);
            profile.setDeviceLocation(new DeviceLocation());
            profile.getDeviceLocation().setLocalPort1(PublicDefineGlob.DEVICE_PORT);
            ((Actor) DeviceSingleton.INSTANCE.getFactory().build(profile).getCommunicator())
                    .send(new IWifiDevice.ConnectToWifiRequest(getApplicationContext())).get();
            // A device's local address is fixed when it is built, so it is built again on the new one.
            Device device = DeviceSingleton.INSTANCE.getFactory().build(profile);

            Pair<String, Object> udid = device.sendCommandGetValue("get_udid", null, null);
            Pair<String, Object> firmware = device.sendCommandGetValue("get_firmware_version", null, null);
            if (udid.getSecond().equals(-1) || firmware.getSecond().equals(-1)) {
                pairEvent.setFailureReason(CameraPairEvent.FailureReason.CONNECT_TO_CAMERA_FAILED);
                return false;
            }
            profile.setRegistrationId(String.valueOf(udid.getSecond()));
            profile.setModelId(PublicDefine.getModelIdFromRegId(profile.getRegistrationId()));
            profile.setFirmwareVersion(String.valueOf(firmware.getSecond()));
            profile.setName(name);
            profile.setAvailable(true);
            pairEvent.setCameraModel(profile.getModelId());
            pairEvent.setFirmwareVersion(profile.getFirmwareVersion());

            AuthenticationMode auth = key.isEmpty() ? AuthenticationMode.OPEN : AuthenticationMode.WPA2;
            if (device.setup(new WifiAccessPoint(ssid, key, auth)).getSecond().equals(-1)) {
                pairEvent.setFailureReason(CameraPairEvent.FailureReason.SEND_DATA_TO_CAMERA_FAILED);
                return false;
            }
            String timeZone = String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
            AddNewDeviceResponse res = base.hubble.meapi.Device.registerDevice(token, name,
                    profile.getRegistrationId(), null, profile.getFirmwareVersion(), timeZone);
            if (res.getStatus() != HttpURLConnection.HTTP_OK) {
                pairEvent.setFailureReason(CameraPairEvent.FailureReason.ADD_CAM_FAILED_WITH_DESC);
                return false;
            }
            // Held until the list is next synced; the camera view opened directly is this camera's.
            DeviceSingleton.INSTANCE.addTempDevice(device);
            DeviceSingleton.INSTANCE.setSelectedDevice(device);
            pairEvent.setSuccess(true);
            return true;
        } catch (Exception e) {
            pairEvent.setFailureReason(CameraPairEvent.FailureReason.OTHERS);
            return false;
        } finally {
            pairEvent.trackEvent();
        }
    }

    /** The access point of a camera in setup mode that the phone sees, or null. */
    private String findCameraAccessPoint() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wifiManager.getScanResults()) {
            for (String prefix : PublicDefineGlob.CAMERA_SSID_LIST) {
                if (result.SSID.startsWith(prefix)) {
                    return result.SSID;
                }
            }
        }
        return null;
    }
}
