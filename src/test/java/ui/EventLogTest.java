/*
 * Robolectric tests that drive the app's event log screen against the in-process server held in
 * PhoneApplication.server, checking both what the list shows and what the server keeps. Each test
 * first calls openLog, which signs in through the launcher, reaches MainActivity and, through
 * showLog, fills the shared fields main, log and list; shown, swipe and serverIds only work after
 * that. Answers from the server arrive off the test thread, so results are awaited with
 * Phone.waitUntil, and the main looper is idled where queued UI work must run first. At the start
 * the server holds 7 LIVING_ROOM and 5 NURSERY events, 12 in all, as the count assertions show.
 */
package ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.meapi.Device;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.nxcomm.syvalia.ui.MainActivity;
import com.syvalia.StartActivity;
import com.telrezo.ui.CameraSensorEventLogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.host.Phone;
import standin.host.PhoneApplication;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class EventLogTest {

    /**
     * Registration ids used as the server's keys; the tests add events for all three, and register
     * DOOR_TAG and WINDOW_TAG as sensors under HALLWAY.
     */
    private static final String LIVING_ROOM = "01093148A9D2000A01E4A31957";
    private static final String NURSERY = "01085448A9D2000B02C2B48263";
    private static final String HALLWAY = "01008648A9D2000D04A9E63485";
    private static final String DOOR_TAG = "0300010000000048A9D2000D10";
    private static final String WINDOW_TAG = "0300010000000048A9D2000D11";

    /**
     * Set by openLog and showLog and read by every helper; showLog replaces log and list each time
     * it runs.
     */
    private MainActivity main;
    private EventLogFragment log;
    private ListView list;

    @Test
    public void allCamerasLogListsNewestFirstAndLoadsTheNextPageOnScrolling() {
        // These 100 events plus the 12 already there make 112, more than the first page of 100
        // that the next assertion expects.
        for (int i = 0; i < 100; i++) {
            PhoneApplication.server.addEvent(i % 2 == 0 ? LIVING_ROOM : NURSERY, 4, "Motion detected");
        }
        openLog(null);
        assertEquals(100, shown().size());
        // Scrolling to position 100 reaches the end of the first page, and the test then expects
        // the remaining 12 rows to be appended.
        list.setSelection(100);
        assertTrue(Phone.waitUntil(() -> shown().size() == 112));
        List<Models.TimelineEvent> events = shown();
        for (int i = 0; i + 1 < events.size(); i++) {
            // Equal timestamps pass; only an older event placed before a newer one fails.
            assertFalse(events.get(i).getTimestamp().before(events.get(i + 1).getTimestamp()));
        }
        assertEquals(101, events.get(100).getId());
        HashSet<String> cameras = new HashSet<>();
        events.forEach(e -> cameras.add(e.getDeviceRegistrationId()));
        // The merged log must hold rows from both cameras, not only the first page's camera.
        assertEquals(new HashSet<>(asList(LIVING_ROOM, NURSERY)), cameras);
    }

    @Test
    public void cameraLogListsOnlyThatCamerasEvents() {
        openLog(NURSERY);
        assertEquals(5, shown().size());
        shown().forEach(e -> assertEquals(NURSERY, e.getDeviceRegistrationId()));
    }

    @Test
    public void swipedEventIsDeletedOnTheServerAndARefusalPutsItBack() {
        openLog(null);
        Models.TimelineEvent first = shown().get(0);
        // Position 1 holds shown().get(0), which the assertions below rely on, so the row at list
        // position 0 is a header that shown skips.
        swipe(1);
        assertTrue(Phone.waitUntil(() -> "Event removed.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(serverIds(LIVING_ROOM).contains(first.getId()));
        assertFalse(shown().contains(first));

        // already gone on the server: the server refuses and the row comes back
        Models.TimelineEvent second = shown().get(0);
        // Deletes the event on the server directly, without going through the app, so the row
        // stays on screen and the app's own delete is then refused.
        Api.getInstance().getService().deleteTimelineEvents(second.getDeviceRegistrationId(), "demo-api-key-0001", "" + second.getId(), true);
        swipe(1);
        assertTrue(Phone.waitUntil(() -> "Failed to remove the event.".equals(ShadowToast.getTextOfLatestToast())));
        // The refused row must come back at its old place, the top of the list.
        assertEquals(second, shown().get(0));
    }

    @Test
    public void leavingTheLogWhileASwipedEventsAnswerIsOnItsWayShowsNothing() throws InterruptedException {
        openLog(LIVING_ROOM);
        Models.TimelineEvent first = shown().get(0);
        // The row must leave the list while this block still holds the server's monitor, so the
        // removal on screen is checked before any answer can come back.
        synchronized (PhoneApplication.server) { // the server answers once the row is gone
            swipe(1);
            assertTrue(Phone.waitUntil(() -> !shown().contains(first)));
        }
        // the server has deleted it and its answer is on its way to the screen, which Back leaves first
        while (serverIds(LIVING_ROOM).contains(first.getId())) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        // Runs the main thread's pending work, so a toast posted by the late answer would already
        // be recorded here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("Event removed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoTickedEventsAreDeletedTogetherAndNoneTickedSendsNothing() {
        openLog(LIVING_ROOM);
        List<Models.TimelineEvent> before = shown();
        // edit, then delete with nothing ticked: no request, no toast
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, log.getMMenuEditButton());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, log.getMMenuEditButton());

        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, log.getMMenuEditButton());
        Phone.waitUntil(() -> list.getChildAt(1).findViewById(R.id.event_log_item_check).getVisibility() == View.VISIBLE);
        // Children 1 and 2 are the first two events, before.get(0) and before.get(1), so the
        // server's 7 rows drop to 5 and then start with before.get(2) and before.get(3).
        list.getChildAt(1).findViewById(R.id.event_log_item_check).performClick();
        list.getChildAt(2).findViewById(R.id.event_log_item_check).performClick();
        assertTrue(log.getMMenuEditButton().isVisible());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, log.getMMenuEditButton());
        assertTrue(Phone.waitUntil(() -> shown().size() == 5));
        assertEquals(asList(before.get(2).getId(), before.get(3).getId()), serverIds(LIVING_ROOM).subList(0, 2));
        assertEquals(5, serverIds(LIVING_ROOM).size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Events removed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllEmptiesTheCameraLogAndShowsTheEmptyHolder() {
        openLog(NURSERY);
        shadowOf(main).clickMenuItem(R.id.menu_delete_all);
        // Confirms the delete-all dialog; the following lines check that only NURSERY's events go
        // and LIVING_ROOM keeps its 7.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitUntil(() -> log.getView().findViewById(R.id.event_log_noItemsHolder).getVisibility() == View.VISIBLE));
        assertEquals(0, shown().size());
        assertTrue(PhoneApplication.server.events(NURSERY).isEmpty());
        assertEquals(7, PhoneApplication.server.events(LIVING_ROOM).size());
    }

    @Test
    public void refreshBroadcastBringsInAnEventAddedOnTheServer() {
        openLog(null);
        int added = PhoneApplication.server.addEvent(NURSERY, 1, "Sound detected").get("id").getAsInt();
        // The extra names the camera whose events changed; the log is expected to show the new
        // event at the top.
        main.sendBroadcast(new Intent("com.jalbebex.refreshEventList").putExtra("com.jalbebex.refreshEventList", NURSERY));
        // Advances the main looper's clock by 1.5 s so work delayed on the main thread within that
        // span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(Phone.waitUntil(() -> shown().get(0).getId() == added));
        // The 12 starting events plus the one added above.
        assertEquals(13, shown().size());
    }

    @Test
    public void failedLoadStopsTheRefreshIndicator() {
        openLog(null);
        // With the server stopped, the pull-to-refresh load below can only fail.
        PhoneApplication.server.stop();
        View swipe = log.getSwipeRefreshView();
        // A pull down from y 20 to 300 in the refresh view starts a refresh, which the next line
        // checks is showing.
        touch(swipe, MotionEvent.ACTION_DOWN, 150, 20);
        touch(swipe, MotionEvent.ACTION_MOVE, 150, 60);
        touch(swipe, MotionEvent.ACTION_MOVE, 150, 300);
        touch(swipe, MotionEvent.ACTION_UP, 150, 300);
        assertTrue(log.getSwipeRefreshView().isRefreshing());
        assertTrue(Phone.waitUntil(() -> !log.getSwipeRefreshView().isRefreshing()));
        // The failed load must leave the 12 rows already shown.
        assertEquals(12, shown().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareButtonEndsInAChooserHoldingTheMediaStoreUri() {
        openLog(null);
        list.getChildAt(1).findViewById(R.id.event_log_item_snapshot).performClick();
        // The fullscreen snapshot is taken as loaded once its progress bar is gone.
        assertTrue(Phone.waitUntil(() -> log.getView().findViewById(R.id.eventLog_progressBar).getVisibility() == View.GONE));
        log.getView().findViewById(R.id.eventLog_fullscreenShare).performClick();
        // A one-element array lets the lambda below store the started intent, since a lambda can
        // only capture effectively final locals.
        Intent[] chooser = new Intent[1];
        assertTrue(Phone.waitUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared picture must be an item under MediaStore's external images collection.
        assertTrue(picture.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void removalsNearTheEndOfALongLogLeaveTheServersRowsEachOnce() {
        for (int i = 0; i < 100; i++) {
            PhoneApplication.server.addEvent(NURSERY, 4, "Motion detected");
        }
        openLog(NURSERY);
        list.setSelection(100);
        // 100 added plus NURSERY's 5.
        assertTrue(Phone.waitUntil(() -> shown().size() == 105));
        // Removes the last visible row by swipe; then one ticked row is deleted, leaving 103 rows.
        swipe(list.getLastVisiblePosition());
        assertTrue(Phone.waitUntil(() -> "Event removed.".equals(ShadowToast.getTextOfLatestToast())));

        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, log.getMMenuEditButton());
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue(Phone.waitUntil(() -> last.findViewById(R.id.event_log_item_check).getVisibility() == View.VISIBLE));
        last.findViewById(R.id.event_log_item_check).performClick();
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, log.getMMenuEditButton());
        assertTrue(Phone.waitUntil(() -> "Events removed.".equals(ShadowToast.getTextOfLatestToast())));
        // waitUntil returning false means the count never left 103 during 2 s.
        assertFalse(Phone.waitUntil(() -> shown().size() != 103, 2000));
        List<Integer> ids = new ArrayList<>();
        shown().forEach(e -> ids.add(e.getId()));
        // Every server row is shown once, in the server's order, with nothing left over or
        // repeated.
        assertEquals(serverIds(NURSERY), ids);
    }

    @Test
    public void leavingACamerasLogBeforeItsEventsArriveKeepsTheAppOnTheCamera() {
        openLog(NURSERY);
        // Back, as the platform's onBackPressed does it (Robolectric's only finishes the screen)
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        EventLogFragment left;
        synchronized (PhoneApplication.server) { // the server answers after Back
            // The log opened here is left while the server is held, so its first page is still
            // loading when Back comes.
            showLog();
            left = log;
            assertTrue(Phone.waitUntil(() -> left.getSwipeRefreshView().isRefreshing()));
            assertTrue(main.getFragmentManager().popBackStackImmediate());
        }
        // Once the server answers, the left log stops its refresh indicator but gets no adapter,
        // and the camera screen stays in place.
        assertTrue(Phone.waitUntil(() -> !left.getSwipeRefreshView().isRefreshing()));
        assertNull(list.getAdapter());
        assertNull(main.getFragmentManager().findFragmentById(R.id.main_container));
        assertNotNull(main.getFragmentManager().findFragmentByTag("camera"));
    }

    @Test
    public void tagsListsTheTagsRegisteredUnderTheCameraOrSaysThereAreNone() throws IOException {
        // openLog waits until the adapter holds more than one item, a header and at least one
        // event, so HALLWAY needs an event before its log is opened.
        PhoneApplication.server.addEvent(HALLWAY, 4, "Motion detected");
        openLog(HALLWAY);
        // Bluetooth LE is set as present before the menu is built, and the tags item is then
        // expected to be visible.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the options panel, as the phone builds it
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem tags = menu.findItem(R.id.menu_sensor_list);
        assertTrue(tags.isVisible());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, tags);
        assertEquals("No tags yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Device.registerSensorDevice("demo-api-key-0001", "Door", DOOR_TAG, null, null, "0", HALLWAY);
        Device.registerSensorDevice("demo-api-key-0001", "Window", WINDOW_TAG, null, null, "0", HALLWAY);
        // Runs before the tags item is chosen again; the dialog must then list both registered
        // names in the order they were registered.
        DeviceSingleton.INSTANCE.updateBlocked(false);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, tags);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(asList("Door", "Window"), asList(dialog.getItems()));
    }

    /** Signs in with the stored token as the launcher does and opens the event log from the main screen. */
    private void openLog(String cameraRegId) {
        // With the token stored, the launcher is expected to reach MainActivity without the
        // sign-in screen.
        HubbleApplication.AppConfig.putString("string_PortalToken", "demo-api-key-0001");
        Robolectric.buildActivity(StartActivity.class).setup();
        Activity screen;
        // Follows each screen the app opens until MainActivity; a null screen means the app
        // stopped elsewhere, and the test fails.
        while (!((screen = Phone.nextScreen()) instanceof MainActivity)) {
            assertNotNull(screen);
        }
        main = (MainActivity) screen;
        if (cameraRegId != null) {
            // For a single camera, the camera screen is opened first, so the Event log item opens
            // that camera's log.
            main.switchToCameraFragment(DeviceSingleton.INSTANCE.getDeviceByRegId(cameraRegId));
            Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("camera") != null);
        }
        showLog();
        // More than one item means the header plus at least one event has arrived.
        assertTrue(Phone.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
    }

    /** The main menu's Event log: the log is shown and asks for its first page. */
    private void showLog() {
        shadowOf(main).clickMenuItem(R.id.menu_event_log);
        assertTrue(Phone.waitUntil(() -> {
            Fragment shown = main.getFragmentManager().findFragmentById(R.id.main_container);
            // A camera's log is nested inside CameraSensorEventLogFragment, so the event log is
            // looked up in that fragment's child container.
            if (shown instanceof CameraSensorEventLogFragment) {
                shown = shown.getChildFragmentManager().findFragmentById(R.id.camera_sensor_event_log_container);
            }
            log = (EventLogFragment) shown;
            // Waits for the edit button too, because the tests press it through the menu.
            return log != null && log.getView() != null && log.getMMenuEditButton() != null;
        }));
        list = (ListView) log.getView().findViewById(R.id.event_log_listview);
    }

    private List<Models.TimelineEvent> shown() {
        List<Models.TimelineEvent> out = new ArrayList<>();
        // Skips header rows and gives an empty list while no adapter is set.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add((Models.TimelineEvent) list.getAdapter().getItem(i));
        }
        return out;
    }

    private static List<Integer> serverIds(String regId) {
        List<Integer> out = new ArrayList<>();
        // Ids in the server's own order for that camera.
        PhoneApplication.server.events(regId).forEach(e -> out.add(e.get("id").getAsInt()));
        return out;
    }

    /** Swipes the row at this list position to the left, past half the list's width. */
    private void swipe(int position) {
        // Converts the list position into a child index, since children exist only for the visible
        // rows.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches the row at its vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        // Moves from x 290 to 270 and then to 30.
        touch(list, MotionEvent.ACTION_DOWN, 290, y);
        touch(list, MotionEvent.ACTION_MOVE, 270, y);
        touch(list, MotionEvent.ACTION_MOVE, 30, y);
        touch(list, MotionEvent.ACTION_UP, 30, y);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled once the view has handled
        // it.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
