/*
 * Tests the add-device chooser that the main screen opens from its menu, and the camera, tag,
 * sensor and firmware screens behind it. Each test starts signed in on a loaded MainActivity,
 * clicks a row in AddDeviceFragment, fills in the screen that opens and returns that screen's
 * result to main by hand. The outcome is then checked on main's list and fragments, in
 * DeviceSingleton's selected device and in what PhoneApplication.server and
 * PhoneApplication.camera recorded. Whether Bluetooth LE is present, and whether Wi-Fi and
 * Bluetooth are on, are set per test because the chooser's checks depend on them.
 */
package com.telrezo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.registration.ui.SingleCamConfigureActivity;
import com.jalbebex.registration.ui.SingleSensorConfigureActivity;
import com.nxcomm.syvalia.ui.MainActivity;
import com.telrezo.helper.DfuService;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.camera.CameraStandIn;
import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-device chooser from the main screen's menu, and the screens it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AddDeviceTest {
    /**
     * Registration id under which a newly configured camera is expected to appear on the server
     * and as the selected device.
     */
    private static final String NEW_CAMERA = CameraStandIn.DEFAULT_REGISTRATION_ID;
    /**
     * Registration id expected as the added tag's parent; the tag screen's camera spinner shows it
     * as "Hallway".
     */
    private static final String HALLWAY = "01008648A9D2000D04A9E63485";
    /**
     * Id typed into the tag screen; the server stores the new tag under this key.
     */
    private static final String TAG = "0300010000000048A9D2000D10";

    /**
     * Set again before each test by signedIn.
     */
    private MainActivity main;

    @Before
    public void signedIn() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "demo-api-key-0001");
        // DeviceSingleton gets the same token as AppConfig so that its device list matches the
        // signed-in user.
        DeviceSingleton.INSTANCE.init("demo-api-key-0001", RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the device list to load so each test starts from a filled list.
        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Living Room")));
    }

    private View openAddDevice(boolean ble) {
        // The feature flag is set before the menu click so the chooser sees it when it builds its
        // rows and when a row is clicked.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(main).clickMenuItem(R.id.menu_add_device);
        // The fragment replaces the container asynchronously, so the test waits for it before
        // returning its root view.
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof AddDeviceFragment));
        return main.getFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The screen is done: its result goes back to the main screen, as Android hands it on. */
    private void returnResult(Activity screen) {
        assertTrue(Phone.waitUntil(screen::isFinishing));
        // The screen's own starting intent serves as the request intent when its result is
        // delivered to main.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Returns the message of the most recent alert dialog, used to check which refusal the chooser
     * showed.
     */
    private static String dialogSays() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Confirms the most recent alert dialog, as when the user agrees to turn on Wi-Fi or
     * Bluetooth.
     */
    private static void dialogYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withWifiTurnedOnACameraIsSetUpRegisteredAndListed() {
        WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, picking the camera row first asks to enable it; confirming must turn
        // Wi-Fi on before the configure screen opens.
        wifi.setWifiEnabled(false);
        openAddDevice(false).findViewById(R.id.camera_layout).performClick();
        dialogYes();
        assertTrue(Phone.waitUntil(wifi::isWifiEnabled));
        Activity configure = Phone.nextScreen();
        assertTrue(configure instanceof SingleCamConfigureActivity);
        type(configure, R.id.configure_camera_name, "Attic");
        type(configure, R.id.configure_wifi_name, "HomeNet");
        type(configure, R.id.configure_wifi_password, "secret12");
        configure.findViewById(R.id.configure_done).performClick();
        returnResult(configure);

        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Attic")));
        // Adding a camera must leave the main screen open.
        assertFalse(main.isFinishing());
        assertEquals("Attic", PhoneApplication.server.device(NEW_CAMERA).get("name").getAsString());
        // The exact setup string the camera received, with the typed network name and password
        // embedded.
        assertEquals("1002000070800000000606HomeNetsecret12camera000000", PhoneApplication.camera.getWifiSetup());
    }

    @Test
    public void emptyFieldsAreRefusedASilentCameraAddsNothingAndGoDirectlyOpensTheNewCamera() {
        openAddDevice(false).findViewById(R.id.camera_layout).performClick();
        Activity configure = Phone.nextScreen();
        TextView message = (TextView) configure.findViewById(R.id.configure_message);
        type(configure, R.id.configure_wifi_name, "HomeNet");
        // The first click has no camera name and the second has no Wi-Fi name; both get the same
        // refusal and the camera is never asked for "get_udid".
        configure.findViewById(R.id.configure_done).performClick();
        type(configure, R.id.configure_camera_name, "Attic");
        type(configure, R.id.configure_wifi_name, "");
        configure.findViewById(R.id.configure_done).performClick();
        assertEquals(configure.getString(R.string.enter_camera_name_and_wifi_name), message.getText().toString());
        assertFalse(PhoneApplication.camera.commandsReceived().contains("get_udid"));

        type(configure, R.id.configure_wifi_name, "HomeNet");
        // A camera that does not answer makes the screen show add_camera_failed, and nothing is
        // registered on the server.
        PhoneApplication.camera.setAnswering(false);
        configure.findViewById(R.id.configure_done).performClick();
        assertTrue(Phone.waitUntil(() -> message.getText().toString().equals(configure.getString(R.string.add_camera_failed))));
        assertNull(PhoneApplication.server.device(NEW_CAMERA));

        PhoneApplication.camera.setAnswering(true);
        // With this flag set, main opens the "camera" fragment on the new camera after the result
        // comes back instead of only listing it.
        HubbleApplication.AppConfig.putBoolean("com.jalbebex.shouldGoDirectlyToCamera", true);
        configure.findViewById(R.id.configure_done).performClick();
        returnResult(configure);
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") != null));
        assertEquals(NEW_CAMERA, DeviceSingleton.INSTANCE.getSelectedDevice().getProfile().getRegistrationId());
    }

    @Test
    public void aTagIsRegisteredUnderTheChosenF86AndItsViewShowsWithTheOverlay() {
        // Bluetooth starts off so that picking the tag row first asks to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openAddDevice(true).findViewById(R.id.mototag_layout).performClick();
        dialogYes();
        assertTrue(Phone.waitUntil(BluetoothAdapter.getDefaultAdapter()::isEnabled));
        Activity tag = Phone.nextScreen();
        assertTrue(tag instanceof AddSensorActivity);
        assertEquals("Hallway", ((Spinner) tag.findViewById(R.id.add_sensor_camera)).getSelectedItem());
        ((Spinner) tag.findViewById(R.id.add_sensor_type)).setSelection(1);
        type(tag, R.id.add_sensor_tag_id, TAG);
        tag.findViewById(R.id.add_sensor_done).performClick();
        returnResult(tag);

        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") != null));
        assertEquals(HALLWAY, DeviceSingleton.INSTANCE.getSelectedDevice().getProfile().getRegistrationId());
        TextView overlay = (TextView) main.findViewById(R.id.sensor_overlay);
        assertTrue(overlay.isShown());
        assertEquals("Motion tag events", overlay.getText().toString());
        // The server links the tag to the camera chosen in the spinner through parent_id.
        assertEquals(HALLWAY, PhoneApplication.server.device(TAG).get("parent_id").getAsString());
    }

    @Test
    public void theTagNeedsBleAndAnF86AndCanTurnIntoAddingACamera() {
        View rows = openAddDevice(false);
        // Without BLE the tag row is hidden, yet clicking it still runs its handler, which refuses
        // with the no-BLE dialog.
        assertEquals(View.GONE, rows.findViewById(R.id.mototag_layout).getVisibility());
        rows.findViewById(R.id.mototag_layout).performClick();
        assertEquals(main.getString(R.string.your_device_does_not_have_ble_support), dialogSays());

        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With BLE present but the device list cleared, the click is refused with the
        // add_focus_tag_without_f86 dialog.
        DeviceSingleton.INSTANCE.clearDevices();
        rows.findViewById(R.id.mototag_layout).performClick();
        assertEquals(main.getString(R.string.add_focus_tag_without_f86), dialogSays());

        DeviceSingleton.INSTANCE.updateBlocked(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // After updateBlocked(false) and with Bluetooth already on, the click opens the tag screen
        // without a dialog.
        rows.findViewById(R.id.mototag_layout).performClick();
        Activity tag = Phone.nextScreen();
        // This button ends the tag screen, and once its result reaches main, main opens camera
        // configuration.
        tag.findViewById(R.id.add_sensor_add_camera).performClick();
        returnResult(tag);
        assertTrue(Phone.nextScreen() instanceof SingleCamConfigureActivity);
    }

    @Test
    public void theSensorRowIsHiddenAndOpensTheConfigurationScreenForASensor() {
        View rows = openAddDevice(true);
        // The sensor row is hidden even with BLE present, but a click still opens sensor
        // configuration.
        assertEquals(View.GONE, rows.findViewById(R.id.sensor_layout).getVisibility());
        rows.findViewById(R.id.sensor_layout).performClick();
        Activity sensor = Phone.nextScreen();
        assertTrue(sensor instanceof SingleSensorConfigureActivity);
        // The check defaults to true, so it passes only if the screen was started with "is_camera"
        // explicitly false.
        assertFalse(sensor.getIntent().getBooleanExtra("is_camera", true));
        assertNotNull(sensor.findViewById(R.id.configure_camera_name));
    }

    @Test
    public void theTagFirmwareServiceIsDeclaredAndItsNotificationScreenClosesAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // resolveService finds the service only if it is declared in the app's manifest.
        assertNotNull(context.getPackageManager().resolveService(new Intent(context, DfuService.class), 0));
        // The notification screen finishes during its own setup, so it is already finishing once
        // setup returns.
        assertTrue(Robolectric.buildActivity(DfuNotificationActivity.class).setup().get().isFinishing());
    }
}
