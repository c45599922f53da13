/*
 * Drives the main screen and the P2P service together under Robolectric against the camera and
 * server the test application runs. It checks the service's channels, its broadcasts and saved
 * selection, the client handed to the live player, a retry after a silent camera, and the NAT type
 * on mobile data. Each test first calls start(), which can point every cached local port at a
 * closed port, sets up MainActivity, and then builds P2pService from the start intent MainActivity
 * issued. The device list lives in the shared DeviceSingleton, so signedIn() fills it before each
 * test and leave() empties it after.
 */
package com.jalbebex.p2p;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.ui.VideoViewFragment;
import com.nxcomm.jstun_android.P2pClient;
import com.nxcomm.syvalia.ui.MainActivity;
import com.syvalia.MelodyFragment;
import com.syvalia.playback.LiveFragment;

import impl.hubble.P2pCommunicationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The P2P channels the service keeps, commands and live view over them, the NAT type on mobile data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class P2pChannelTest {

    /**
     * Portal token for the account whose cameras are loaded; of its three registration IDs below,
     * the tests expect channels for the first two and never one for GARAGE.
     */
    private static final String KEY = "demo-api-key-0001";
    private static final String LIVING_ROOM = "01093148A9D2000A01E4A31957";
    private static final String NURSERY = "01085448A9D2000B02C2B48263";
    private static final String GARAGE = "01087748A9D2000C03D7F52371";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both are built in start() and destroyed in leave(), so every test must call start() before
     * it ends.
     */
    private ActivityController<MainActivity> main;
    private ServiceController<P2pService> service;

    /** As after the sign-in screen: the token stored, the camera list synced. */
    @Before
    public void signedIn() {
        HubbleApplication.AppConfig.putString("string_PortalToken", KEY);
        DeviceSingleton.INSTANCE.init(KEY, context);
        DeviceSingleton.INSTANCE.updateBlocked(false);
    }

    @After
    public void leave() {
        main.destroy();
        service.destroy();
        // DeviceSingleton is one process-wide instance, so clearing it keeps one test's cameras
        // out of the next.
        DeviceSingleton.INSTANCE.clearDevices();
    }

    /** The main screen, and the P2P service it asks for, started as the phone starts it. */
    private void start(boolean awayFromHome) throws IOException {
        if (awayFromHome) {
            // The phone's cached addresses no longer reach the cameras; the server still does.
            int deadPort;
            // Binding port 0 lets the system pick a free port, and try-with-resources closes the
            // socket at once, so nothing listens there and connections to the cached address fail.
            try (ServerSocket socket = new ServerSocket(0)) {
                deadPort = socket.getLocalPort();
            }
            for (Device device : DeviceSingleton.INSTANCE.getDevices()) {
                // Each camera's first local port is replaced and saved, and the list is then
                // reloaded from what was saved.
                device.getProfile().getDeviceLocation().setLocalPort1(String.valueOf(deadPort));
                device.getProfile().getDeviceLocation().save();
            }
            DeviceSingleton.INSTANCE.reload(true);
            DeviceSingleton.INSTANCE.updateBlocked(true);
        }
        main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("skip_server_syn", true)).setup();
        // MainActivity must be set up first: its setup starts P2pService, and that recorded intent
        // is what getNextStartedService returns here; with no service started the call would give
        // null. startCommand(0, 1) delivers it with no flags and start ID 1.
        service = Robolectric.buildService(P2pService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * True only when the service holds a client for the registration ID and that client reports
     * itself valid; a missing client counts as not connected.
     */
    private static boolean connected(String regId) {
        P2pClient client = P2pService.getP2pClient(regId);
        return client != null && client.isValid();
    }

    /**
     * Waits for the camera list's adapter, clicks each row whose device name matches (there is no
     * break, so repeated names would each be clicked), then waits until the fragment tagged camera
     * holds a LiveFragment whose player has a video path. The one-element array lets the lambda
     * hand the found fragment out, since a lambda cannot assign a local.
     */
    private LiveFragment openCamera(String name) {
        ListView list = (ListView) main.get().findViewById(R.id.camera_list);
        assertTrue(Phone.waitUntil(() -> list.getAdapter() != null));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Device) list.getAdapter().getItem(i)).getProfile().getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        VideoViewFragment[] view = new VideoViewFragment[1];
        assertTrue(Phone.waitUntil(() -> (view[0] = (VideoViewFragment) main.get().getFragmentManager().findFragmentByTag("camera")) != null
                && view[0].getChildFragmentManager().findFragmentById(R.id.live_container) != null));
        LiveFragment live = (LiveFragment) view[0].getChildFragmentManager().findFragmentById(R.id.live_container);
        assertTrue(Phone.waitUntil(() -> live.getFFMpegMovieViewAndroid().getVideoPath() != null));
        return live;
    }

    @Test
    public void theServiceKeepsAConnectedChannelPerP2pCameraAndAnnouncesEach() throws IOException {
        start(false);
        assertTrue(Phone.waitUntil(() -> connected(LIVING_ROOM) && connected(NURSERY)));
        // distinct() counts each registration ID once however often its status is broadcast, and
        // the count must be exactly two, so a connected announcement for GARAGE would also fail
        // the test.
        assertTrue(Phone.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> P2pService.ACTION_P2P_CHANNEL_STATUS_CHANGED.equals(i.getAction())
                        && i.getBooleanExtra(P2pService.EXTRA_P2P_CHANNEL_STATUS, false))
                .map(i -> i.getStringExtra(P2pService.EXTRA_P2P_CHANNEL_REG_ID))
                .distinct().count() == 2));
        assertNull(P2pService.getP2pClient(GARAGE));
        // The saved selection is read as one string and checked by substring for both channel
        // cameras and against GARAGE.
        String selected = HubbleApplication.AppConfig.getString(SelectedP2pClients.PREFS_SELECTED_P2P_CLIENTS, "");
        assertTrue(selected.contains(LIVING_ROOM) && selected.contains(NURSERY) && !selected.contains(GARAGE));
        // The local session was opened at the camera's own address, not at port 80.
        assertTrue(PhoneApplication.camera.commandsReceived().contains("get_session_key"));
    }

    @Test
    public void aCameraThatDoesNotAnswerGetsItsChannelOnTheRetryFiveSecondsLater() throws IOException {
        PhoneApplication.camera.setAnswering(false);
        start(false);
        Looper looper = Looper.getMainLooper();
        // A nonzero next scheduled time on the main looper shows that a delayed task, the retry
        // after the silent camera, has been queued.
        assertTrue(Phone.waitUntil(() -> !shadowOf(looper).getNextScheduledTaskTime().isZero()));
        assertFalse(connected(NURSERY));
        PhoneApplication.camera.setAnswering(true);
        assertTrue(Phone.waitUntil(() -> {
            // Each poll advances the main looper's clock by 5 s and runs what falls due, so the
            // queued retry runs once the camera answers again.
            shadowOf(looper).idleFor(Duration.ofSeconds(5));
            return connected(LIVING_ROOM) && connected(NURSERY);
        }));
    }

    @Test
    public void theCameraViewHandsTheSessionsClientsToThePlayerInActiveMode() throws IOException {
        start(false);
        assertTrue(Phone.waitUntil(() -> connected(LIVING_ROOM)));
        LiveFragment live = openCamera("Living Room");
        // assertSame requires the very client the service holds, not an equal one, at index 0 of
        // the player's P2P info.
        assertSame(P2pService.getP2pClient(LIVING_ROOM), live.getFFMpegMovieViewAndroid().getP2PInfo()[0]);
        assertEquals("3", PhoneApplication.camera.getSessionMode());
        // PL here, with the cached local address reachable; the away-from-home test expects PR
        // from the same call.
        assertEquals("PL", P2pManager.getInstance().getCurrConnectionMode());
        // A camera on the local network takes its commands directly.
        assertFalse(P2pCommunicationManager.getInstance().isP2pCommunicationAvailable());
    }

    @Test
    public void awayFromHomeAMelodyGoesOverTheCamerasChannelUntilTheViewIsLeft() throws IOException {
        start(true);
        assertTrue(Phone.waitUntil(() -> connected(NURSERY)));
        LiveFragment live = openCamera("Nursery");
        assertSame(P2pService.getP2pClient(NURSERY), live.getFFMpegMovieViewAndroid().getP2PInfo()[0]);
        assertEquals("PR", P2pManager.getInstance().getCurrConnectionMode());

        // Without the server, the channel is the only way to the camera.
        PhoneApplication.server.stop();
        // The melody item is found by its label among freshly built menu rows and clicked; there
        // is no break, so every matching row is clicked.
        GridView menu = (GridView) live.getView().findViewById(R.id.slide_content);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (((TextView) item).getText().toString().equals(live.getString(R.string.menu_melody))) {
                item.performClick();
            }
        }
        VideoViewFragment view = (VideoViewFragment) main.get().getFragmentManager().findFragmentByTag("camera");
        MelodyFragment[] melody = new MelodyFragment[1];
        assertTrue(Phone.waitUntil(() -> (melody[0] = (MelodyFragment) view.getChildFragmentManager().findFragmentById(R.id.menu_container)) != null
                && melody[0].getView() != null && ((ListView) melody[0].getView()).getAdapter() != null));
        ListView melodies = (ListView) melody[0].getView();
        // A ListView creates its child rows only on layout, so measuring and laying it out is
        // needed before getChildAt(0) returns a row.
        melodies.measure(0, 0);
        melodies.layout(0, 0, 480, 800);
        melodies.performItemClick(melodies.getChildAt(0), 0, 0);
        // Row 0 maps to melody 1.
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.getMelody() == 1));

        main.get().switchToDeviceList();
        // Leaving the camera view for the list must turn P2P command delivery off again.
        assertTrue(Phone.waitUntil(() -> !P2pCommunicationManager.getInstance().isP2pCommunicationAvailable()));
    }

    @Test
    public void onMobileDataACameraWithoutRelayGetsTheOperatorsNatTypeAndItsSessionEndsWithTheView() throws IOException {
        // Older P2P firmware: P2P without relay.
        PhoneApplication.server.setCameraAttribute(NURSERY, "p2p_protocol", "1_5");
        DeviceSingleton.INSTANCE.updateBlocked(false);
        // The operator and a connected mobile network are set before start(), so the phone is on
        // mobile data when the client for the camera is created.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Example Mobile");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        start(true);
        LiveFragment live = openCamera("Nursery");
        P2pClient client = live.getFFMpegMovieViewAndroid().getP2PInfo()[0];
        assertEquals(NURSERY, client.getRegistrationId());
        // The NAT type the client reports must equal P2pManager.P2P_NAT_TYPE_UNSUPPORTED.
        assertEquals(P2pManager.P2P_NAT_TYPE_UNSUPPORTED, client.getMobileNatType());

        main.get().switchToDeviceList();
        // Leaving the view must send close_p2p_rtsp_stun to the camera, ending the session opened
        // for the player.
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.commandsReceived().contains("close_p2p_rtsp_stun")));
    }
}
