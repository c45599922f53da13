/*
 * Exercises MainActivity's camera list and a camera's live view under Robolectric, driving the UI
 * through adapter rows, menu labels, clicks and built touch events, and checking the commands
 * PhoneApplication.camera received, toasts and view state. signedIn() loads the demo account's
 * cameras and waits for the list before each test; openCamera() then taps a row and waits for the
 * player's stream path. Several tests hold the camera's monitor to stall its answers, or advance
 * the main looper's clock so delayed work runs, to check what happens when replies come late or
 * the view is already gone.
 */
package com.nxcomm.syvalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import base.hubble.subscriptions.ServerEvent;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.p2p.P2pManager;
import com.jalbebex.p2p.P2pService;
import com.jalbebex.ui.VideoViewFragment;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.syvalia.MelodyFragment;
import com.syvalia.playback.LiveFragment;
import com.telrezo.ui.AddDeviceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import standin.camera.CameraStandIn;
import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class MainScreenTest {
    // A pan/tilt camera of demo's (model 0931); the other account of the seed, with one camera.
    private static final String LIVING_ROOM = "Living Room";
    private static final String OTHER_USER = "legacy";
    private static final String OTHER_PASSWORD = "legacy1234";
    /**
     * Registration ID of the Nursery camera, used to reach its cached profile directly.
     */
    private static final String NURSERY_ID = "01085448A9D2000B02C2B48263";

    private ActivityController<MainActivity> controller;
    /**
     * main is controller.get(), kept for the many calls on the activity; controller itself drives
     * lifecycle changes.
     */
    private MainActivity main;

    @Before
    public void signedIn() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "demo-api-key-0001");
        DeviceSingleton.INSTANCE.init("demo-api-key-0001", RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Every test starts only once the list shows Living Room, that is, once the camera list
        // has loaded.
        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Living Room")));
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.camera_list);
    }

    private void tapCamera(String name) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            // Rows are built by the adapter with no recycled view and matched on camera_name; each
            // match is clicked with its position as both position and ID, and there is no break.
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

    /**
     * Unlike tapCamera, this clicks only the first item with the label and returns; a missing
     * label fails with an AssertionError naming it.
     */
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

    /**
     * Builds a touch event with one finger per x value, pointer IDs 0, 1 and on in order, all at y
     * 300; times, meta and button state are 0 and precision 1. For example, touch(ACTION_MOVE, 50,
     * 450) is two fingers at (50, 300) and (450, 300).
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 300;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static boolean toastSays(int text) {
        // Compares the resource's text with the latest toast, so a toast shown later replaces the
        // one checked.
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListShowsTheCamerasStartsTheP2pServiceAndAnnouncesTheList() {
        assertTrue(Phone.texts(main).contains("Online"));
        // The first service MainActivity started must be P2pService, and a camera-list-changed
        // broadcast must have gone out.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(P2pService.class.getName(), service.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> P2pManager.ACTION_CAMERA_LIST_CHANGED.equals(i.getAction())));

        Intent offline = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("offline_mode", true);
        // With the server stopped and offline_mode set, a second MainActivity must still list
        // Nursery from what was loaded before.
        PhoneApplication.server.stop();
        MainActivity cached = Robolectric.buildActivity(MainActivity.class, offline).setup().get();
        assertTrue(Phone.waitUntil(() -> Phone.texts(cached).contains("Nursery")));
    }

    @Test
    public void tappingACameraShowsItsLiveViewWithNameMenuStreamAndWifiStrength() {
        LiveFragment live = openCamera("Living Room");
        FFMpegMovieViewAndroid player = live.getFFMpegMovieViewAndroid();
        assertTrue(Phone.waitUntil(() -> player.getVideoPath() != null));
        // The path points at the loopback address and the port of PhoneApplication.camera, and
        // isStreamingViaLocal confirms the local route below.
        assertTrue(player.getVideoPath().startsWith("rtsp://127.0.0.1:" + PhoneApplication.camera.getPort()));
        assertEquals("Living Room", ((TextView) live.getView().findViewById(R.id.txtCamName)).getText().toString());
        assertNotNull(((GridView) live.getView().findViewById(R.id.slide_content)).getAdapter());
        assertTrue(main.isStreamingViaLocal());

        // Advances the main looper by 21 s so that delayed main-thread work due within that span
        // runs; the Wi-Fi text is then awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        TextView wifi = (TextView) live.getView().findViewById(R.id.textWifiSignal);
        assertTrue(Phone.waitUntil(() -> wifi.getText().toString().equals("80%")));
    }

    @Test
    public void aCameraOnANewerMajorFirmwareOffersCalibration() {
        // The firmware is changed on the cached profile before the view is opened, so the menu
        // built for the view sees the new version.
        DeviceSingleton.INSTANCE.getDeviceByRegId("01093148A9D2000A01E4A31957").getProfile().firmwareVersion = "2.1.0";
        LiveFragment live = openCamera(LIVING_ROOM);
        GridView menu = (GridView) live.getView().findViewById(R.id.slide_content);
        boolean calibrate = false;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // |= keeps calibrate true once any menu row carries the calibration label.
            calibrate |= ((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString().equals(live.getString(R.string.menu_calibration));
        }
        assertTrue(calibrate);
    }

    @Test
    public void aPresetSetByLongTapIsMovedToByTapAndAnUnsetOneIsReported() {
        LiveFragment live = openCamera("Living Room");
        tapMenu(live, R.string.menu_preset);
        assertTrue(Phone.waitUntil(() -> live.getView().findViewById(R.id.points).isShown()));

        // A long click stores preset 2 on the camera, confirmed by the toast and the stored point;
        // a plain click on a stored preset moves the camera there, and on preset 4, never stored,
        // the unset message is shown.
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
        // Layout gives the list its child rows, which getChildAt needs.
        melodies.measure(0, 0);
        melodies.layout(0, 0, 480, 800);

        melodies.performItemClick(melodies.getChildAt(0), 0, 0);
        // Row 0 plays melody 1 and its label turns bold; the same row tapped again sets the melody
        // to 0, stopping it.
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.getMelody() == 1));
        assertTrue(Phone.waitUntil(() -> {
            Typeface face = ((TextView) melodies.getAdapter().getView(0, null, melodies).findViewById(R.id.melodyItem)).getTypeface();
            return face != null && face.getStyle() == Typeface.BOLD;
        }));

        melodies.performItemClick(melodies.getChildAt(0), 0, 0);
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.getMelody() == 0));
    }

    /** The live view's Melody item: the melody list, once it has its rows. */
    private ListView melodies(LiveFragment live) {
        tapMenu(live, R.string.menu_melody);
        VideoViewFragment view = (VideoViewFragment) main.getFragmentManager().findFragmentByTag("camera");
        ListView[] melodies = new ListView[1];
        assertTrue(Phone.waitUntil(() -> (melodies[0] = (ListView) view.getChildFragmentManager().findFragmentById(R.id.menu_container).getView()) != null
                && melodies[0].getAdapter() != null));
        return melodies[0];
    }

    private static long melodyPolls(CameraStandIn camera) {
        // Counts the value_melody requests this camera has received, each poll of the current
        // melody counting once.
        return camera.commandsReceived().stream().filter("value_melody"::equals).count();
    }

    @Test
    public void aMelodyTappedLowerDownTheScrolledListPlaysAndItsRowTurnsBold() {
        ListView melodies = melodies(openCamera("Nursery"));
        int last = melodies.getAdapter().getCount() - 1;
        melodies.setSelection(last);
        assertTrue(Phone.waitUntil(() -> melodies.getFirstVisiblePosition() > 0));

        // getChildAt takes an index among the visible rows, so the adapter position is offset by
        // the first visible one: with six melodies scrolled to show positions 2 to 5, last is 5
        // and the child index is 3.
        melodies.performItemClick(melodies.getChildAt(last - melodies.getFirstVisiblePosition()), last, last);
        // Melodies are numbered from 1, so position last plays melody last + 1.
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.getMelody() == last + 1));
        assertTrue(Phone.waitUntil(() -> {
            Typeface face = ((TextView) melodies.getChildAt(last - melodies.getFirstVisiblePosition()).findViewById(R.id.melodyItem)).getTypeface();
            return face != null && face.getStyle() == Typeface.BOLD;
        }));
    }

    @Test
    public void aPresetSetJustBeforeTheViewIsLeftStillReportsItsResult() {
        LiveFragment live = openCamera(LIVING_ROOM);
        tapMenu(live, R.string.menu_preset);
        assertTrue(Phone.waitUntil(() -> live.getView().findViewById(R.id.points).isShown()));
        synchronized (PhoneApplication.camera) { // the camera answers once the view is left
            live.getView().findViewById(R.id.preset_3).performLongClick();
            main.onBackPressed();
            // The wait stays inside the block, so the fragment is detached before any reply; the
            // toast and the stored point then show the result is still reported after the view is
            // gone.
            assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") == null && live.getActivity() == null));
        }
        assertTrue(Phone.waitUntil(() -> toastSays(R.string.set_preset_success)));
        assertEquals("3", PhoneApplication.camera.getPresetPoint(3));
    }

    @Test
    public void aMelodyCommandThatEndsAfterTheScreenStoppedLeavesPollingToTheRestart() {
        LiveFragment live = openCamera("Nursery");
        // a camera of its own at the melody list's address, which no screen of an earlier test asks
        CameraStandIn nursery = CameraStandIn.start(0);
        try {
            // Only the selected device's address is repointed, after the live view opened against
            // the shared camera, so the melody list's later commands and polls reach nursery
            // alone.
            DeviceSingleton.INSTANCE.getSelectedDevice().getProfile().getDeviceLocation().setLocalPort1(String.valueOf(nursery.getPort()));
            ListView melodies = melodies(live);
            nursery.setAnswering(false);
            melodies.performItemClick(melodies.getChildAt(0), 0, 0);
            // The screen is paused and stopped while the command is still retrying against the
            // silent camera.
            controller.pause().stop();
            // the command gives up after its retries, the screen stopped
            assertTrue(Phone.waitUntil(() -> toastSays(R.string.update_melody_failed)));
            nursery.setAnswering(true);
            // The count is taken once nursery answers again; no new poll may come within 11000 ms,
            // a little over one period, while the screen stays stopped, and restarting it must
            // bring polls back.
            long polls = melodyPolls(nursery);
            // the melody is asked for every 10 s while the screen is started
            assertFalse(Phone.waitUntil(() -> melodyPolls(nursery) > polls, 11000));
            controller.restart();
            assertTrue(Phone.waitUntil(() -> melodyPolls(nursery) > polls));
        } finally {
            // Stopped in finally so its port is released even when an assert fails.
            nursery.stop();
        }
    }

    @Test
    public void leavingASharedCamerasViewBeforeItSaysWhichSystemItRunsLeavesTheAppRunning() {
        DeviceSingleton.INSTANCE.getDeviceByRegId(NURSERY_ID).getProfile().setModelId("0033");
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread that has no handler of its own are recorded in crash;
        // the earlier default handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            tapCamera("Nursery");
            // The camera answers no more once its P2P session is set, until the view is left.
            synchronized (PhoneApplication.camera) {
                // wait(20) releases the camera's monitor for up to 20 ms at a time, letting it
                // answer while the main looper is idled between checks; once p2p_ses_mode_set has
                // arrived, the loop ends with the monitor held.
                while (!PhoneApplication.camera.commandsReceived().contains("p2p_ses_mode_set")) {
                    shadowOf(Looper.getMainLooper()).idle();
                    try {
                        PhoneApplication.camera.wait(20);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                VideoViewFragment view = (VideoViewFragment) main.getFragmentManager().findFragmentByTag("camera");
                LiveFragment live = (LiveFragment) view.getChildFragmentManager().findFragmentById(R.id.live_container);
                assertTrue(Phone.waitUntil(() -> live.getFFMpegMovieViewAndroid().getVideoPath() != null));
                // The view is left while the monitor is still held, so the fragment is gone before
                // the camera answers anything after p2p_ses_mode_set.
                main.onBackPressed();
                assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") == null && live.getActivity() == null));
            }
            // After the block releases the monitor, the camera must receive get_running_os.
            assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.commandsReceived().contains("get_running_os")));
            // The result is ignored: waiting up to 2000 ms only gives a failure on another thread
            // time to reach the handler before assertNull checks it.
            Phone.waitUntil(() -> crash.get() != null, 2000);
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aCameraThatStoppedAnsweringSendsTheViewBackToTheList() {
        PhoneApplication.camera.setAnswering(false);
        // Refreshing the list while the camera is silent marks it Offline; tapping it must then
        // show cannot_go_to_camera and return to the list.
        main.switchToDeviceList();
        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Offline")));
        tapCamera("Living Room");
        assertTrue(Phone.waitUntil(() -> toastSays(R.string.cannot_go_to_camera)));
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") == null && list().isShown()));
    }

    @Test
    public void aTouchOnTheVideoShowsTheMenusThatThenGiveWayToFullScreenAndAPinchZooms() {
        LiveFragment live = openCamera(LIVING_ROOM);
        View video = live.getFFMpegMovieViewAndroid();
        View dropdown = main.findViewById(R.id.video_dropdown);
        // Down then up at x 100 is a tap that shows the menus; the wait of 30000 covers their
        // fade, seen as full screen with the dropdown hidden.
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        // The menus fade 10 s after the touch, on the app's own timer thread.
        assertTrue(Phone.waitUntil(() -> live.isFullScreen() && !dropdown.isShown(), 30000));

        // ACTION_POINTER_INDEX_SHIFT is 8, so pointer is 256; OR-ed into a pointer action, it
        // marks the second finger, index 1, as the one going down or up.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // A new touch while in full screen brings the menus back at once.
        assertTrue(dropdown.isShown() && !live.isFullScreen());
        // The fingers start 300 apart (100 and 400) and spread to 400 (50 and 450) and then 500 (0
        // and 500); the spread must raise the seek bar's progress above 0 and scale the video
        // above 1.
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | pointer, 100, 400));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 450));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | pointer, 0, 500));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        assertTrue(live.getSeekBar().getProgress() > 0);
        assertTrue(video.getScaleX() > 1);
    }

    @Test
    public void panArrowsMoveTheCameraUntilLetGoAndCentreCentresIt() {
        LiveFragment live = openCamera(LIVING_ROOM);
        View pan = live.getView().findViewById(R.id.layout_pan);
        assertFalse(pan.isShown());
        tapMenu(live, R.string.menu_pan);
        assertTrue(pan.isShown());

        View left = pan.findViewById(R.id.pan_left);
        left.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.commandsReceived().contains("move_left")));
        // A move stops itself with lr_stop; letting go stops both axes.
        left.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.commandsReceived().contains("fb_stop")));

        pan.findViewById(R.id.pan_center).performClick();
        // The camera is asked where it is only once it has taken the centre.
        assertTrue(Phone.waitUntil(() -> PhoneApplication.camera.commandsReceived().contains("get_h_cruise")));
        // Checked after the wait, so set_h_cruise must already be there once get_h_cruise is.
        assertTrue(PhoneApplication.camera.commandsReceived().contains("set_h_cruise"));
    }

    @Test
    public void backFromACamerasViewOrAddDeviceShowsTheListAndOnTheListLeaves() {
        openCamera(LIVING_ROOM);
        // Back from the camera view or from AddDeviceFragment returns to the list without
        // finishing; a back on the list itself finishes MainActivity.
        main.onBackPressed();
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") == null && list().isShown()));

        shadowOf(main).clickMenuItem(R.id.menu_add_device);
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof AddDeviceFragment));
        main.onBackPressed();
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.main_fragment_container) == null && list().isShown()));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterTheTokenIsRefusedTheNextAccountSeesNoneOfTheLastOnesCameras() {
        // Posted sticky, so a subscriber that registers after this still receives the
        // refused-token event; the next screen to open is the sign-in screen.
        EventBus.getDefault().postSticky(new ServerEvent(ServerEvent.UNAUTHORIZED_REQUEST));
        Activity signIn = Phone.nextScreen();
        ((EditText) signIn.findViewById(R.id.login_username)).setText(OTHER_USER);
        ((EditText) signIn.findViewById(R.id.login_password)).setText(OTHER_PASSWORD);
        signIn.findViewById(R.id.login_sign_in).performClick();
        String token = PhoneApplication.server.tokenOf(OTHER_USER);
        // The stored portal token must become the one the server issued to the other user before
        // the server is stopped.
        assertTrue(Phone.waitUntil(() -> token.equals(HubbleApplication.AppConfig.getString("string_PortalToken", null))));
        // Signed in, the server then does not answer for the new account's cameras.
        PhoneApplication.server.stop();
        // The first screen opened after sign-in is passed over; the second must be MainActivity,
        // showing no_cameras and not Living Room.
        Phone.nextScreen();
        Activity list = Phone.nextScreen();
        assertTrue(list instanceof MainActivity);
        assertTrue(Phone.waitUntil(() -> Phone.texts(list).contains(list.getString(R.string.no_cameras))));
        assertFalse(Phone.texts(list).contains(LIVING_ROOM));
    }
}
