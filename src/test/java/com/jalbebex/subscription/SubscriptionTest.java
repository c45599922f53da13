/*
 * Tests cloud-recording eligibility from the user's side. DialogSubscriptionRequestor.verify()
 * resolves a Boolean future and shows a dialog whose message gives the outcome, and the camera's
 * recording parameter and the server's trial and plan records are checked afterwards. Other tests
 * sign the legacy account in through StartActivity to reach MainActivity's trial offer, watch the
 * candidate list delivered over EventBus, move cameras between plan slots on the plans screen, and
 * call Verifier for SD-card recording. camera() rebuilds the shared device list for a token before
 * each lookup, so a test can switch between the two accounts.
 */
package com.jalbebex.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import base.hubble.subscriptions.Verifier;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.localytics.android.Localytics;
import com.nxcomm.syvalia.ui.MainActivity;
import com.syvalia.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import de.greenrobot.event.EventBus;
import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class SubscriptionTest {

    /**
     * DEMO owns the first five cameras and LEGACY owns LEGACY_CAM; a Verifier built with LEGACY
     * reports HALLWAY as not found.
     */
    private static final String DEMO = "demo-api-key-0001", LEGACY = "legacy-api-key-0002";
    private static final String LIVING_ROOM = "01093148A9D2000A01E4A31957", NURSERY = "01085448A9D2000B02C2B48263",
            GARAGE = "01087748A9D2000C03D7F52371", HALLWAY = "01008648A9D2000D04A9E63485",
            PORCH = "01008348A9D2000E05B5C74592", LEGACY_CAM = "01085448A9D2001F06F1D85613";

    /**
     * A bare activity that hosts the requestor's dialogs; JUnit creates a new test instance per
     * test, so each test gets its own.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The camera, as the app holds it once the user with this token is signed in. The device list
     * outlives the test's application, so the cameras are built anew (this test's stand-ins).
     */
    private static Device camera(String token, String regId) {
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
        // Clearing before init leaves the list holding only this token's cameras, so switching
        // accounts between calls keeps none of the other account's behind.
        DeviceSingleton.INSTANCE.clearDevices();
        DeviceSingleton.INSTANCE.init(token, RuntimeEnvironment.getApplication());
        DeviceSingleton.INSTANCE.updateBlocked(false);
        return DeviceSingleton.INSTANCE.getDeviceByRegId(regId);
    }

    private ListenableFuture<Boolean> verify(String token, String regId) {
        // The requestor gets the test activity for its dialogs, the token and the freshly loaded
        // device, with null as its last argument; verify() hands back a future that completes once
        // the outcome is decided, which can wait on a dialog answer.
        return new DialogSubscriptionRequestor(activity, token, camera(token, regId), null).verify();
    }

    private static boolean result(ListenableFuture<Boolean> future) throws Exception {
        // Fails the test if the future does not complete within waitUntil's wait; get() then
        // returns the Boolean, or throws whatever the check failed with, wrapped in an
        // ExecutionException.
        assertTrue(Phone.waitUntil(future::isDone));
        return future.get();
    }

    /** The latest dialog, once its message holds the text. */
    private static AlertDialog dialogSaying(String text) {
        // The text is the assertion message, so a failure names the text awaited; String.valueOf
        // turns a missing message into the string null instead of throwing. The dialog is fetched
        // again once the wait ends.
        assertTrue(text, Phone.waitUntil(() -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
        }));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static JsonObject trial(String regId) {
        // Returns the server's device_free_trial object, or null when that field holds no JSON
        // object, as for a camera that never started a trial.
        return PhoneApplication.server.device(regId).get("device_free_trial").isJsonObject()
                ? PhoneApplication.server.device(regId).getAsJsonObject("device_free_trial") : null;
    }

    @Test
    public void planTurnsRecordingOnAndTheOtherCasesTurnItOffWithTheirMessage() throws Exception {
        assertTrue(result(verify(DEMO, LIVING_ROOM)));
        dialogSaying("under your plan hubble-tier1");
        // The plan case must both set the camera's recording parameter to 11 and send
        // set_motion_area; the refusals below leave it at 01.
        assertEquals("11", PhoneApplication.camera.getRecordingParameter());
        assertTrue(PhoneApplication.camera.commandsReceived().toString().contains("set_motion_area"));

        // no trial and quota left, but the user has a plan: not asked; five cameras are over tier1's four
        assertFalse(result(verify(DEMO, NURSERY)));
        dialogSaying("more cameras than your plan allows");
        assertEquals("01", PhoneApplication.camera.getRecordingParameter());
        // A refusal must not create a trial on the server.
        assertNull(trial(NURSERY));

        // the trial ran out
        assertFalse(result(verify(DEMO, GARAGE)));
        dialogSaying("Garage has neither a plan nor a free trial");
    }

    @Test
    public void withoutPlansTheUserIsAskedAndOnlyYesStartsTheTrial() throws Exception {
        ListenableFuture<Boolean> no = verify(LEGACY, LEGACY_CAM);
        // Declining the question resolves the future false, with no trial on the server and the
        // parameter at 01.
        dialogSaying("Legacy Cam has no plan").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(result(no));
        assertNull(trial(LEGACY_CAM));
        assertEquals("01", PhoneApplication.camera.getRecordingParameter());

        ListenableFuture<Boolean> yes = verify(LEGACY, LEGACY_CAM);
        // The same question answered yes resolves true, and only then is the trial created active
        // and recording set to 11.
        dialogSaying("Legacy Cam has no plan").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(result(yes));
        dialogSaying("Legacy Cam records in the cloud under its free trial");
        assertEquals("active", trial(LEGACY_CAM).get("status").getAsString());
        assertEquals("11", PhoneApplication.camera.getRecordingParameter());

        // the running trial is found: on again without asking (an unanswered question would never finish)
        assertTrue(result(verify(LEGACY, LEGACY_CAM)));
    }

    /** Signs in with the stored token as the app does, and returns the main screen. */
    private static Activity legacyMain() {
        HubbleApplication.AppConfig.putString("string_PortalToken", LEGACY);
        DeviceSingleton.INSTANCE.clearDevices();
        // StartActivity signs in with the stored token; the loop takes each screen it opens in
        // turn until a MainActivity appears.
        Robolectric.buildActivity(StartActivity.class).setup();
        Activity screen;
        do {
            screen = Phone.nextScreen();
        } while (!(screen instanceof MainActivity));
        return screen;
    }

    /** The trial offer MainActivity shows the legacy user. */
    private static AlertDialog legacyOffer() {
        final Activity main = legacyMain();
        // The offer may take a while to be shown, hence the wait of 30000; its list's first row
        // must name the legacy camera.
        assertTrue(Phone.waitUntil(() -> main.getFragmentManager().findFragmentByTag("free_trial_offer") != null, 30000));
        AlertDialog offer = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("free_trial_offer")).getDialog();
        assertEquals("Legacy Cam", ((ListView) offer.findViewById(R.id.camerasListView)).getAdapter().getItem(0));
        return offer;
    }

    @Test
    public void legacyUserAcceptingTheOfferGetsTheTrial() {
        legacyOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("Legacy Cam records in the cloud under its free trial");
        assertEquals("active", trial(LEGACY_CAM).get("status").getAsString());
        assertEquals("11", PhoneApplication.camera.getRecordingParameter());
    }

    @Test
    public void legacyUserDecliningTheOfferIsRecordedOnly() {
        legacyOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.waitUntil(() -> true);
        // Declining is recorded only as the Free Trial Offered analytics event; no trial appears
        // on the server.
        assertTrue(Localytics.taggedEvents().contains("Free Trial Offered"));
        assertNull(trial(LEGACY_CAM));
    }

    /** What the legacy check hands MainActivity: the cameras to offer the trial for. */
    public static class Candidates {
        /**
         * Written on the thread that posts the event and polled from the test thread, so volatile
         * makes the write seen; it stays null until a candidate event arrives.
         */
        volatile List<Device> offered;

        /**
         * EventBus finds this method by its name and parameter type; only CANDIDATE_CAMERA_ARRIVAL
         * events are kept, and a later one replaces the earlier list.
         */
        public void onEvent(SubscriptionCheckEvent event) {
            if (event.getAction() == SubscriptionCheckEvent.CANDIDATE_CAMERA_ARRIVAL) offered = event.getDeviceList();
        }
    }

    @Test
    public void aCameraThatDoesNotRecordOnMotionIsLeftOutOfTheOffer() throws Exception {
        // as the subscription worker turns motion video recording off
        assertTrue(camera(LEGACY, LEGACY_CAM).sendCommandGetSuccess("set_recording_parameter", "01", null));
        Candidates candidates = new Candidates();
        // Registered before legacyMain() so the candidate event posted during sign-in is not
        // missed.
        EventBus.getDefault().register(candidates);
        legacyMain();
        assertTrue(Phone.waitUntil(() -> candidates.offered != null, 30000));
        // Recording on motion was turned off first, so the list does arrive but holds no camera.
        assertTrue(candidates.offered.isEmpty());
    }

    private static Switch switchOf(ListView list, int row) {
        // The adapter builds the row anew with no recycled view, so the switch belongs to that
        // row, not to a child the list is showing.
        View view = list.getAdapter().getView(row, null, list);
        return (Switch) view.findViewById(R.id.switch_state);
    }

    @Test
    public void plansScreenMovesCamerasWithinTheSlotsAndSaves() {
        camera(DEMO, LIVING_ROOM);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_plans);
        final Activity plans = Phone.nextScreen();
        assertTrue(Phone.waitUntil(() -> Phone.texts(plans).contains("hubble-tier1")));
        TextView slots = (TextView) plans.findViewById(R.id.txt_plan_remain);
        // Two slots are left at the start. Through the steps below: Nursery on leaves 1, Garage on
        // leaves 0, Hallway is refused and stays off with the no-slot dialog, and Porch off frees
        // one, giving 1.
        assertEquals("2", slots.getText().toString());

        // rows as the server lists them: Living Room, Nursery, Garage, Hallway, Porch
        ListView list = (ListView) plans.findViewById(R.id.listView);
        switchOf(list, 1).setChecked(true);
        switchOf(list, 2).setChecked(true);
        Switch hallway = switchOf(list, 3);
        hallway.setChecked(true);
        assertFalse(hallway.isChecked());
        dialogSaying("no slot left");
        switchOf(list, 4).setChecked(false);
        assertEquals("1", slots.getText().toString());

        // Saving finishes the screen and writes each switch to the server, the plan's name for
        // cameras switched on and freemium for those off.
        shadowOf(plans).clickMenuItem(R.id.menu_save);
        assertTrue(Phone.waitUntil(plans::isFinishing));
        assertEquals("hubble-tier1", PhoneApplication.server.device(NURSERY).get("plan_id").getAsString());
        assertEquals("hubble-tier1", PhoneApplication.server.device(GARAGE).get("plan_id").getAsString());
        assertEquals("freemium", PhoneApplication.server.device(HALLWAY).get("plan_id").getAsString());
        assertEquals("freemium", PhoneApplication.server.device(PORCH).get("plan_id").getAsString());
    }

    @Test
    public void sdCardRecordingSetsTheStorageModeThenRecordsOrGivesTheServersMessage() {
        Device hallway = camera(DEMO, HALLWAY);
        // Null means applied: the server's storage_mode becomes 1 and the camera's recording
        // parameter 11. With the LEGACY token the same call returns the server's error text
        // instead.
        assertNull(new Verifier(DEMO, hallway).applySDCardRecordingForDevice(hallway.getProfile()));
        assertEquals("1", PhoneApplication.server.device(HALLWAY).getAsJsonObject("attributes").get("storage_mode").getAsString());
        assertEquals("11", PhoneApplication.camera.getRecordingParameter());

        assertEquals("Device not found: " + HALLWAY, new Verifier(LEGACY, hallway).applySDCardRecordingForDevice(hallway.getProfile()));
    }

    @Test
    public void sdCardRecordingIsReportedAppliedOnlyWhenTheCameraTakesIt() {
        Device hallway = camera(DEMO, HALLWAY);
        Verifier verifier = new Verifier(DEMO, hallway);
        assertTrue(verifier.enableMotionVideoRecordingOnSDCard(hallway.getProfile()));
        PhoneApplication.camera.setAnswering(false);
        // Once the camera is silent, apply returns an empty string rather than null and enable
        // returns false, so only a camera that takes the command counts as applied.
        assertEquals("", verifier.applySDCardRecordingForDevice(hallway.getProfile()));
        assertFalse(verifier.enableMotionVideoRecordingOnSDCard(hallway.getProfile()));
    }
}
