package com.nxcomm.syvalia.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.p2p.P2pManager;
import com.jalbebex.p2p.P2pService;
import com.jalbebex.ui.VideoViewFragment;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.syvalia.MelodyFragment;
import com.syvalia.playback.LiveFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class MainScreenTest {

    private MainActivity main;

    @Before
    public void signedIn() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "demo-api-key-0001");
        DeviceSingleton.INSTANCE.init("demo-api-key-0001", RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Living Room")));
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.camera_list);
    }

    private void tapCamera(String name) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            if (((TextView) row.findViewById(R.id.camera_name)).getText().toString().equals(name)) {
                list().performItemClick(row, i, i);
            }
        }
    }

    private LiveFragment openCamera(String name) {
        tapCamera(name);
        VideoViewFragment[] view = new VideoViewFragment[1];
        assertTrue(Phone.waitUntil(() -> (view[0] = (VideoViewFragment) main.getFragmentManager().findFragmentByTag("camera")) != null
                && view[0].getChildFragmentManager().findFragmentById(R.id.live_container) != null));
        LiveFragment live = (LiveFragment) view[0].getChildFragmentManager().findFragmentById(R.id.live_container);
        // The player (and its menu) starts once the stream session, and a P2P session where used, are open.
        assertTrue(Phone.waitUntil(() -> live.getFFMpegMovieViewAndroid().getVideoPath() != null));
        return live;
    }

    private static void tapMenu(LiveFragment live, int label) {
        GridView menu = (GridView) live.getView().findViewById(R.id.slide_content);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView item = (TextView) menu.getAdapter().getView(i, null, menu);
            if (item.getText().toString().equals(live.getString(label))) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + live.getString(label));
    }

    private static boolean toastSays(int text) {
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListShowsTheCamerasStartsTheP2pServiceAndAnnouncesTheList() {
        assertTrue(Phone.texts(main).contains("Online"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(P2pService.class.getName(), service.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> P2pManager.ACTION_CAMERA_LIST_CHANGED.equals(i.getAction())));

        Intent offline = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("offline_mode", true);
        PhoneApplication.server.stop();
        MainActivity cached = Robolectric.buildActivity(MainActivity.class, offline).setup().get();
        assertTrue(Phone.waitUntil(() -> Phone.texts(cached).contains("Nursery")));
    }

    @Test
    public void tappingACameraShowsItsLiveViewWithNameMenuStreamAndWifiStrength() {
        LiveFragment live = openCamera("Living Room");
        FFMpegMovieViewAndroid player = live.getFFMpegMovieViewAndroid();
        assertTrue(Phone.waitUntil(() -> player.getVideoPath() != null));
        assertTrue(player.getVideoPath().startsWith("rtsp://127.0.0.1:" + PhoneApplication.camera.getPort()));
        assertEquals("Living Room", ((TextView) live.getView().findViewById(R.id.txtCamName)).getText().toString());
        assertNotNull(((GridView) live.getView().findViewById(R.id.slide_content)).getAdapter());
        assertTrue(main.isStreamingViaLocal());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        TextView wifi = (TextView) live.getView().findViewById(R.id.textWifiSignal);
        assertTrue(Phone.waitUntil(() -> wifi.getText().toString().equals("80%")));
    }

    @Test
    public void aPresetSetByLongTapIsMovedToByTapAndAnUnsetOneIsReported() {
        LiveFragment live = openCamera("Living Room");
        tapMenu(live, R.string.menu_preset);
        assertTrue(Phone.waitUntil(() -> live.getView().findViewById(R.id.points).isShown()));

        live.getView().findViewById(R.id.preset_2).performLongClick();
        live.getView().findViewById(R.id.preset_2).performClick();
        assertTrue(Phone.waitUntil(() -> toastSays(R.string.set_preset_success)));
        assertEquals("2", PhoneApplication.camera.getPresetPoint(2));

        live.getView().findViewById(R.id.preset_2).performClick();
        assertTrue(Phone.waitUntil(() -> toastSays(R.string.preset_success)));
        live.getView().findViewById(R.id.preset_4).performClick();
        assertTrue(Phone.waitUntil(() -> toastSays(R.string.point_not_set)));
    }

    @Test
    public void aMelodyTappedPlaysOnTheCameraAndTappedAgainStops() {
        LiveFragment live = openCamera("Nursery");
        tapMenu(live, R.string.menu_melody);
        VideoViewFragment view = (VideoViewFragment) main.getFragmentManager().findFragmentByTag("camera");
        MelodyFragment[] melody = new MelodyFragment[1];
        assertTrue(Phone.waitUntil(() -> (melody[0] = (MelodyFragment) view.getChildFragmentManager().findFragmentById(R.id.menu_container)) != null
                && melody[0].getView() != null && ((ListView) melody[0].getView()).getAdapter() != null));
        ListView melodies = (ListView) melody[0].getView();
        melodies.measure(0, 0);
        melodies.layout(0, 0, 480, 800);

        melodies.performItemClick(melodies.getChildAt(0), 0, 0);
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.getMelody() == 1));
        assertTrue(Phone.waitUntil(() -> {
            Typeface face = ((TextView) melodies.getAdapter().getView(0, null, melodies).findViewById(R.id.melodyItem)).getTypeface();
            return face != null && face.getStyle() == Typeface.BOLD;
        }));

        melodies.performItemClick(melodies.getChildAt(0), 0, 0);
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.getMelody() == 0));
    }

    @Test
    public void aCameraThatStoppedAnsweringSendsTheViewBackToTheList() {
        PhoneApplication.camera.setAnswering(false);
        main.switchToDeviceList();
        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Offline")));
        tapCamera("Living Room");
        assertTrue(Phone.waitUntil(() -> toastSays(R.string.cannot_go_to_camera)));
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") == null && list().isShown()));
    }
}
