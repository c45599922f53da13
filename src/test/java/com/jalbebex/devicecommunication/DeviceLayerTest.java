/*
 * Runs the phone-side device layer, DeviceSingleton, DeviceFactory, Device, DeviceCommandFactory
 * and PanTiltActor, against the server and camera in PhoneApplication. Before each test the shared
 * singleton is initialised with the seeded account's key and updates are unblocked. The tests then
 * check the device list and its local cache, commands sent straight to the camera or through the
 * server, the table that maps command names, preset moves, and Wi-Fi setup. A new DeviceFactory
 * with getDevices(true) is how the tests read the list back from the local database.
 */
package com.jalbebex.devicecommunication;

import android.content.Context;

import base.hubble.database.DeviceProfile;
import base.hubble.meapi.device.DeleteRequest;

import com.jalbebex.HubbleApplication;

import com.jalbebex.devicecommunication.impl.CommandType;
import com.jalbebex.devicecommunication.models.AuthenticationMode;
import com.jalbebex.devicecommunication.models.WifiAccessPoint;

import impl.hubble.CameraAvailabilityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class DeviceLayerTest {

    private static final String KEY = "demo-api-key-0001";
    private static final String LIVING_ROOM = "01093148A9D2000A01E4A31957";
    private static final String NURSERY = "01085448A9D2000B02C2B48263";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A process-wide instance, which is why signedIn calls init again before every test.
     */
    private final DeviceSingleton devices = DeviceSingleton.INSTANCE;

    @Before
    public void signedIn() {
        // init comes before updateBlocked(false), so the list is unblocked for the key just set.
        devices.init(KEY, context);
        devices.updateBlocked(false);
    }

    @Test
    public void theDeviceListLoadsFromTheServerAndAgainFromCache() {
        // Five devices are seeded; lookup by id, by MAC address given in lower case, and by name
        // all reach the same profiles.
        assertEquals(5, devices.getDevices().size());
        assertEquals("Nursery", devices.getDeviceByRegId(NURSERY).getProfile().getName());
        assertEquals(NURSERY, devices.getDeviceByMAC("48a9d2000b02").getProfile().getRegistrationId());
        assertEquals(LIVING_ROOM, devices.getDeviceByName("Living Room").getProfile().getRegistrationId());
        assertTrue(devices.isF86inList());

        // After a restart the list comes from the local database.
        List<Device> cached = new DeviceFactory(KEY, context).getDevices(true);
        // A new factory reading from the local database finds the same five.
        assertEquals(5, cached.size());

        // remove drops the camera from the singleton and from the local database, so the cached
        // list shrinks to four.
        devices.remove(NURSERY);
        assertNull(devices.getDeviceByRegId(NURSERY));
        assertEquals(4, new DeviceFactory(KEY, context).getDevices(true).size());
    }

    @Test
    public void aCommandReachesTheCameraLocallyAndAProbeTellsAvailability() {
        Device device = devices.getDeviceByRegId(LIVING_ROOM);
        // The probe reaches the camera over the local network, and get_wifi_strength comes back as
        // its name paired with 80.
        assertTrue(CameraAvailabilityManager.getInstance().isCameraInSameNetwork(context, device));
        assertEquals(new Pair<>("get_wifi_strength", 80), device.sendCommandGetValue("get_wifi_strength", null, null));

        // Once the camera is silent, the probe fails and the command returns the ("error", -1)
        // pair.
        PhoneApplication.camera.setAnswering(false);
        assertFalse(CameraAvailabilityManager.getInstance().isCameraInSameNetwork(context, device));
        assertEquals(new Pair<>("error", -1), device.sendCommandGetValue("get_wifi_strength", null, null));
    }

    @Test
    public void withoutTheLocalCameraCommandsGoThroughTheServerAndAnUnknownCameraGetsTheError() throws Exception {
        // Closing the socket frees the port, leaving nothing to listen on it.
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // The phone's cached address no longer reaches the cameras, as after they moved.
        for (Device device : devices.getDevices()) {
            // save writes the dead port into each stored location, so the list reloaded from the
            // cache below carries it.
            device.getProfile().getDeviceLocation().setLocalPort1(String.valueOf(deadPort));
            device.getProfile().getDeviceLocation().save();
        }
        // Removed on the server only, before the list is reloaded from the local database.
        new DeleteRequest(KEY, "01087748A9D2000C03D7F52371").getResponse();
        List<Device> moved = new ArrayList<>(new DeviceFactory(KEY, context).getDevices(true));

        Device livingRoom = moved.stream().filter(d -> d.getProfile().getRegistrationId().equals(LIVING_ROOM)).findFirst().get();
        // Not reachable locally through the dead port, yet the setter succeeds and the camera
        // records "11", so the command went through the server.
        assertFalse(livingRoom.isAvailableLocally());
        assertTrue(livingRoom.sendCommandGetSuccess("set_recording_parameter", "11", null));
        assertEquals("11", PhoneApplication.camera.getRecordingParameter());

        // Looked up by name in the reloaded list; a value command to it returns the ("error", -1)
        // pair.
        Device garage = moved.stream().filter(d -> d.getProfile().getName().equals("Garage")).findFirst().get();
        assertEquals(new Pair<>("error", -1), garage.sendCommandGetValue("get_wifi_strength", null, null));
    }

    @Test
    public void theCommandTableMapsNamesToCameraCommands() {
        DeviceProfile profile = devices.getDeviceByRegId(LIVING_ROOM).getProfile();
        DeviceCommandFactory table = new DeviceCommandFactory();
        // "move_preset" maps to a setter named move_preset_point; "move_centerH" carries a fixed
        // value inside its command string.
        assertEquals("move_preset_point", table.getCommand(profile, "move_preset").getCommand());
        assertEquals(CommandType.setter, table.getCommand(profile, "move_preset").getCommandType());
        assertEquals("set_h_cruise&value=90", table.getCommand(profile, "move_centerH").getCommand());
    }

    @Test
    public void aNameNotInTheCommandTableHasNoCommand() {
        // A name missing from the table returns null rather than a default command.
        assertNull(new DeviceCommandFactory().getCommand(devices.getDeviceByRegId(LIVING_ROOM).getProfile(), "get_weather"));
    }

    @Test
    public void aPresetIsSetAndMovedToAndAPointNeverSetFailsWithMinusThree() {
        Device device = devices.getDeviceByRegId(LIVING_ROOM);
        // Preset 2 is stored on the camera first; preset 4 never is.
        assertTrue(device.sendCommandGetSuccess("set_preset", "2", null));
        List<Integer> outcomes = new ArrayList<>();
        // Only the preset callbacks record anything: 0 on success and the failure code otherwise;
        // the rest are empty because this test does not pan or centre.
        PanTiltActor actor = new PanTiltActor(device, 2000, 600) {
            @Override public void onPresetFail(int code) { outcomes.add(code); }
            @Override public void onPresetSuccess() { outcomes.add(0); }
            @Override public void onPanSuccess(Direction direction) { }
            @Override public void onPanFailure(Direction direction) { }
            @Override public void onFinishCenter() { }
            @Override public void onFailCenter() { }
            @Override public void onStop() { }
        };
        actor.sendPanPreset("2");
        // The callbacks arrive asynchronously, so the test waits for each outcome before sending
        // the next preset, which keeps the recorded order at [0, -3].
        assertTrue(Phone.waitUntil(() -> outcomes.size() == 1));
        actor.sendPanPreset("4");
        assertTrue(Phone.waitUntil(() -> outcomes.size() == 2));
        assertEquals(List.of(0, -3), outcomes);
    }

    @Test
    public void setupGivesTheCameraTheHomeWifi() throws Exception {
        Device device = devices.getDeviceByRegId(NURSERY);
        // The camera keeps the setup string it received, and the test compares the whole string,
        // so any change in how setup packs its fields shows up here.
        device.setup(new WifiAccessPoint("home", "secret12", AuthenticationMode.WPA2));
        assertEquals("1002000040800000000606homesecret12camera000000", PhoneApplication.camera.getWifiSetup());
    }

    @Test
    public void setupGivesTheCameraTheAccountInTheSettings() throws Exception {
        // With these two settings in AppConfig, the expected string changes and ends with the
        // configured user and password.
        HubbleApplication.AppConfig.putString("string_CameraUser", "nursery");
        HubbleApplication.AppConfig.putString("string_CameraPassword", "Tq7mW2xs");
        devices.getDeviceByRegId(NURSERY).setup(new WifiAccessPoint("home", "secret12", AuthenticationMode.WPA2));
        assertEquals("1002000040800000000708homesecret12nurseryTq7mW2xs", PhoneApplication.camera.getWifiSetup());
    }
}
