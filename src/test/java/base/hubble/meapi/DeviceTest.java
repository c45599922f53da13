/*
 * Calls each static camera method of Device over HTTP against the server in PhoneApplication. Each
 * test checks the parsed response, and often the device JSON the server stores, read through the
 * device helper. The key KEY and the registration ids in the fields refer to the seeded account
 * and its cameras, so the expected statuses and counts assume that seeded data. Some tests also
 * silence the camera in PhoneApplication, or read the commands it received, to show that server
 * answers follow the camera's behaviour.
 */
package base.hubble.meapi;

import base.hubble.meapi.device.CameraInfo;
import base.hubble.meapi.device.CheckStatusResponseData;
import base.hubble.meapi.device.CreateSessionKeyResponse;
import base.hubble.meapi.device.CreateSessionKeyResponse3.CreateSessionKeyResponseData3;
import base.hubble.meapi.device.CreateTalkbackSessionResponseData;
import base.hubble.meapi.device.Playlist;
import base.hubble.meapi.device.SendCommandResponse;
import base.hubble.meapi.device.Setting;
import base.hubble.meapi.device.TimelineEvent;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;

import standin.camera.CameraStandIn;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The camera calls of the REST client, made as a caller would, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class DeviceTest {
    /**
     * Token of the seeded account; every call given it acts as that account, while "bad-key" is
     * used throughout to get a 401.
     */
    private static final String KEY = "demo-api-key-0001";
    private static final String LIVING_ROOM = "01093148A9D2000A01E4A31957";   // model 0931
    private static final String NURSERY = "01085448A9D2000B02C2B48263";
    /**
     * Calls that target this camera with KEY are refused in different ways: registering it gives
     * 422, renaming it gives 404, and the existence check reports false.
     */
    private static final String LEGACY_CAM = "01085448A9D2001F06F1D85613";   // another account's
    /**
     * These two ids are not seeded, so registering them under a new account is a first
     * registration.
     */
    private static final String BOAT_SHED = "0108540000000048A9D2002A11";    // not seeded
    private static final String LOFT = "0108540000000048A9D2002B12";         // not seeded

    /**
     * Returns the server's stored JSON for the id; after the device is deleted it is null, as
     * asserted in eventsRecordedVideosAndDeletes.
     */
    private static JsonObject device(String regId) {
        return PhoneApplication.server.device(regId);
    }

    @Test
    public void registerACameraAndASensor() throws IOException {
        // A fresh id, so the first call creates the device and the second call, the eight-argument
        // overload, updates it with the host network name.
        String cam = "0108540000000048A9D2000F07";
        assertEquals(200, Device.registerDevice(KEY, "Attic", cam, "upnp", "01.19.30", "+01:00").getStatus());
        assertEquals("Attic", device(cam).get("name").getAsString());
        assertEquals(200, Device.registerDevice(KEY, "Attic", cam, "upnp", "01.19.30", "+01:00", "HomeNet", "router1").getStatus());
        assertEquals("HomeNet", device(cam).get("host_ssid").getAsString());
        String tag = "0300010000000048A9D2000F08";
        // The last argument names the parent camera, which the server records as parent_id.
        assertEquals(200, Device.registerSensorDevice(KEY, "Tag", tag, "upnp", "0.1", "0", cam).getStatus());
        assertEquals(cam, device(tag).get("parent_id").getAsString());
        // The bad key is tried only after valid calls have passed, so the 401 comes from the key
        // and not from the arguments.
        assertEquals(422, Device.registerDevice(KEY, "Mine", LEGACY_CAM, "upnp", "1", "0").getStatus());
        assertEquals(401, Device.registerDevice("bad-key", "Attic", cam, "upnp", "1", "0").getStatus());
    }

    @Test
    public void listsInfoAvailabilityStatusAndExistence() throws IOException {
        assertEquals(200, Device.getOwnCamList(KEY).getStatus());
        assertEquals(200, Device.getPublicCamList(KEY).getStatus());
        assertEquals(200, Device.getSharedCamList(KEY).getStatus());
        assertEquals(401, Device.getOwnCamList("bad-key").getStatus());
        // getCameraInfo takes the twelve characters embedded in a registration id, here
        // LIVING_ROOM's; the characters embedded in LEGACY_CAM give 404 because that camera
        // belongs to another account.
        assertEquals(200, Device.getCameraInfo(KEY, "48A9D2000A01").getStatus());
        assertEquals(404, Device.getCameraInfo(KEY, "48A9D2001F06").getStatus());
        // isAvailable is given only those twelve characters, yet returns the full registration id.
        assertTrue(Device.isAvailable(KEY, "48A9D2000A01").getData().isAvailable());
        assertEquals(LIVING_ROOM, Device.isAvailable(KEY, "48A9D2000A01").getData().getDeviceID());
        // Status 1 while the camera answers; theStatusServiceAndAvailability... shows it drops to
        // 0 once the camera is silent.
        assertEquals(1, Device.checkStatus(KEY, LIVING_ROOM).getData().getDevice_status());
        assertEquals(200, Device.checkCameraExistsInAccount(KEY, LIVING_ROOM).getStatus());
        assertEquals(401, Device.checkCameraExistsInAccount("bad-key", LIVING_ROOM).getStatus());
    }

    @Test
    public void aNewAccountsOwnListNamesTheTwoCamerasItRegistered() throws IOException {
        // The new account's token is used as the key, so its own list holds only what this test
        // registers.
        String key = User.register("odile_b", "odile@example.com", "secret99").getAuthenticationToken();
        assertEquals(200, Device.registerDevice(key, "Boat Shed", BOAT_SHED, "upnp", "01.19.30", "+01:00").getStatus());
        assertEquals(200, Device.registerDevice(key, "Loft", LOFT, "upnp", "01.19.30", "+01:00").getStatus());
        CameraInfo[] own = Device.getOwnCamList(key).getData();
        // The list has exactly two entries, and their order follows the order of registration.
        assertEquals(2, own.length);
        assertEquals("Boat Shed", own[0].getName());
        assertEquals("Loft", own[1].getName());
        assertEquals(LOFT, own[1].getRegistration_id());
    }

    @Test
    public void existenceTellsAnOwnCameraFromAnotherAccounts() throws IOException {
        // The existence flag separates ownership: true for a camera of this account, false for one
        // registered to another account.
        assertTrue(Device.checkCameraExistsInAccount(KEY, LIVING_ROOM).isExist());
        assertFalse(Device.checkCameraExistsInAccount(KEY, LEGACY_CAM).isExist());
    }

    @Test
    public void cameraInfoClipsAndAJobsStateCarryTheServersValues() throws IOException {
        // The MAC address is read from the server instead of being written out, so this test
        // follows whatever the server seeded.
        String mac = device(LIVING_ROOM).get("mac_address").getAsString();
        CameraInfo info = Device.getCameraInfo(KEY, mac).getData();
        assertEquals(LIVING_ROOM, info.getRegistration_id());
        assertEquals(device(LIVING_ROOM).get("name").getAsString(), info.getName());
        assertEquals(device(LIVING_ROOM).get("firmware_version").getAsString(), info.getFirmware_version());
        // The server's first event for the camera: its "value" names the event for
        // getRecordedVideos, and the file and image of its first data item map to getFilePath and
        // getSnapshotURL.
        JsonObject first = PhoneApplication.server.events(LIVING_ROOM).get(0);
        JsonObject clip = first.getAsJsonArray("data").get(0).getAsJsonObject();
        Playlist[] clips = Device.getRecordedVideos(KEY, mac, first.get("value").getAsString()).getData();
        assertEquals(clip.get("file").getAsString(), clips[0].getFilePath());
        assertEquals(clip.get("image").getAsString(), clips[0].getSnapshotURL());
        // The job id from getSessionKey3 is passed to getJobStatus, which reports "completed" and
        // the same URL as the session.
        CreateSessionKeyResponseData3 session = Device.getSessionKey3(KEY, NURSERY, "android").getData();
        CreateSessionKeyResponseData3 job = Device.getJobStatus(KEY, session.getJob_id()).getData();
        assertEquals("completed", job.getState());
        assertEquals(session.getUrl(), job.getUrl());
    }

    @Test
    public void theStatusServiceAndAvailabilityTellAnAnsweringCameraFromASilentOne() throws IOException {
        // checkSensorOnline gives both a number and a word, here 1 and "online".
        CheckStatusResponseData online = Device.checkSensorOnline(KEY, LIVING_ROOM).getData();
        assertEquals(1, online.getDevice_status());
        assertEquals("online", online.getStatus());
        // Once the camera stops answering, the same calls report "offline", not available, and
        // status 0.
        PhoneApplication.camera.setAnswering(false);
        assertEquals("offline", Device.checkSensorOnline(KEY, LIVING_ROOM).getData().getStatus());
        assertFalse(Device.isAvailable(KEY, "48A9D2000A01").getData().isAvailable());
        assertEquals(0, Device.checkStatus(KEY, LIVING_ROOM).getData().getDevice_status());
    }

    @Test
    public void renameFirmwareBasicInfoAndSettings() throws IOException {
        assertEquals(200, Device.changeCameraName(KEY, LIVING_ROOM, "Lounge").getStatus());
        assertEquals("Lounge", device(LIVING_ROOM).get("name").getAsString());
        assertEquals(200, Device.changeVersionFW(KEY, LIVING_ROOM, "01.20.00").getStatus());
        assertEquals("01.20.00", device(LIVING_ROOM).get("firmware_version").getAsString());
        // Only mode and time zone are checked; "+07:00" is stored as the number 7.0, and the null
        // arguments are ones this test leaves out.
        assertEquals(200, Device.changeBasicInfo(KEY, LIVING_ROOM, null, "stun", null, "+07:00", "Net2", null).getStatus());
        assertEquals("stun", device(LIVING_ROOM).get("mode").getAsString());
        assertEquals(7.0, device(LIVING_ROOM).get("time_zone").getAsDouble(), 0);
        // The Setting carries the key and one entry; the test only checks that the entry's name
        // appears in the stored device_settings text.
        Setting setting = new Setting(KEY);
        setting.addSetting("motion_sensitivity", 3);
        assertEquals(200, Device.updateSettings(KEY, LIVING_ROOM, setting).getStatus());
        assertTrue(device(LIVING_ROOM).get("device_settings").toString().contains("motion_sensitivity"));
        // Renaming another account's camera gives 404, whereas registering it gives 422.
        assertEquals(404, Device.changeCameraName(KEY, LEGACY_CAM, "Mine").getStatus());
    }

    @Test
    public void aNameWithAccentsReachesTheServerIntact() throws IOException {
        // The round trip shows that the request keeps non-ASCII characters such as "é".
        assertEquals(200, Device.changeCameraName(KEY, LIVING_ROOM, "Chambre de Léa").getStatus());
        assertEquals("Chambre de Léa", device(LIVING_ROOM).get("name").getAsString());
    }

    @Test
    public void anErrorWithoutABodyGivesItsStatus() throws IOException {
        // A throwaway server on a port chosen by the system; a length of -1 tells HttpExchange to
        // send no body, so the client must take the status from a bodiless 503 instead of failing
        // on it.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        busy.start();
        try {
            assertEquals(503, Device.sendLocalCommand("http://127.0.0.1:" + busy.getAddress().getPort(), "action=command&command=get_version").getStatus());
        } finally {
            // Stopped in finally so the server goes away even when the assertion fails.
            busy.stop(0);
        }
    }

    @Test
    public void eventsRecordedVideosAndDeletes() throws IOException {
        TimelineEvent[] events = Device.getTimelineEvents(KEY, LIVING_ROOM).getEvents();
        // Seven events are seeded for LIVING_ROOM; their image links begin with the server's URL,
        // so they are absolute and point at that server.
        assertEquals(7, events.length);
        assertTrue(events[0].getData()[0].getImage().startsWith(PhoneApplication.server.url()));
        JsonObject first = PhoneApplication.server.events(LIVING_ROOM).get(0);
        assertEquals(200, Device.getRecordedVideos(KEY, "48A9D2000A01", first.get("value").getAsString()).getStatus());
        // An unknown event name gives 404 rather than an empty list.
        assertEquals(404, Device.getRecordedVideos(KEY, "48A9D2000A01", "no-such-event").getStatus());
        // Deleting one event by id drops the stored count from 7 to 6; deleting it again gives
        // 404, and deleting the device twice gives 200 and then 404.
        assertEquals(200, Device.deleteEvents(KEY, LIVING_ROOM, first.get("id").getAsString()).getStatus());
        assertEquals(6, PhoneApplication.server.events(LIVING_ROOM).size());
        assertEquals(404, Device.deleteEvents(KEY, LIVING_ROOM, first.get("id").getAsString()).getStatus());
        assertEquals(200, Device.delete(KEY, LIVING_ROOM).getStatus());
        assertNull(device(LIVING_ROOM));
        assertEquals(404, Device.delete(KEY, LIVING_ROOM).getStatus());
    }

    @Test
    public void commandsThroughTheServerAndOnTheLocalNetwork() throws IOException {
        // The expected body is the camera's own reply, and it is the same whether the command goes
        // through the server or straight to the camera.
        String answer = "get_version: " + CameraStandIn.FIRMWARE_VERSION;
        assertEquals(answer, Device.sendCommand(KEY, NURSERY, "action=command&command=get_version")
                .getSendCommandResponseData().getDevice_response().getBody());
        // With a bad key, even a bare command is refused with 401.
        assertEquals(401, Device.sendCommand("bad-key", NURSERY, "get_version").getStatus());
        // The camera listens on loopback at its own port, so sendLocalCommand reaches it without
        // the server.
        String local = "http://127.0.0.1:" + PhoneApplication.camera.getPort();
        SendCommandResponse direct = Device.sendLocalCommand(local, "action=command&command=get_version");
        assertEquals(200, direct.getStatus());
        assertEquals(answer, direct.getSendCommandResponseData().getDevice_response().getBody());
    }

    @Test
    public void streamSessionsJobStatusAndClose() throws IOException {
        // The v1 URL is RTSP on the camera's port; its channel id is kept for closeSession at the
        // end.
        CreateSessionKeyResponse v1 = Device.getSessionKey(KEY, NURSERY, "android");
        assertTrue(v1.getData().getUrl().startsWith("rtsp://127.0.0.1:" + PhoneApplication.camera.getPort()));
        assertNotNull(Device.getSessionKey2(KEY, LIVING_ROOM, "android").getData().getUrl());
        // The overload that takes an address and a port still returns the session for the
        // requested camera.
        assertEquals(NURSERY, Device.getSessionKey2(KEY, NURSERY, "android", "127.0.0.1", 5000).getData().getRegistrationID());
        assertEquals("completed", Device.getSessionKey3(KEY, LIVING_ROOM, "android").getData().getState());
        assertEquals(401, Device.getSessionKey3("bad-key", LIVING_ROOM, "android").getStatus());
        // An unknown job id gives 404.
        assertEquals(404, Device.getJobStatus(KEY, "/v1/jobs/0").getStatus());
        // Closing the same channel twice gives 200 and then 404.
        assertEquals(200, Device.closeSession(KEY, NURSERY, v1.getData().getChannelID()).getStatus());
        assertEquals(404, Device.closeSession(KEY, NURSERY, v1.getData().getChannelID()).getStatus());
    }

    @Test
    public void talkbackSessionStartAndStopAtTheRelay() throws IOException {
        // A session created from the embedded twelve characters returns LIVING_ROOM's full id,
        // plus the key and stream id that the start and stop calls need.
        CreateTalkbackSessionResponseData t = Device.createTalkbackSession(KEY, "48A9D2000A01").getData();
        assertEquals(LIVING_ROOM, t.getRegistration_id());
        // The device's reply code comes back as the string "200", and the camera records the
        // start_talk_back command.
        assertEquals("200", Device.startTalkback(t.getSession_key(), t.getStream_id()).getDevice_response_code());
        assertTrue(PhoneApplication.camera.commandsReceived().contains("start_talk_back"));
        // A second start on the same session still succeeds and names the relay address, while a
        // second stop gives 404.
        assertEquals("127.0.0.1", Device.startTalkback(t.getSession_key(), t.getStream_id()).getRelay_server_ip());
        assertEquals(200, Device.stopTalkback(t.getSession_key(), t.getStream_id()).getStatus());
        assertEquals(404, Device.stopTalkback(t.getSession_key(), t.getStream_id()).getStatus());
        assertEquals(401, Device.createTalkbackSession("bad-key", "48A9D2000A01").getStatus());
    }
}
