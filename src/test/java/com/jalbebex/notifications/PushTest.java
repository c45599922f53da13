/*
 * Delivers push messages as ordered broadcasts to GcmBroadcastReceiver, runs the GcmIntentService
 * the receiver starts, and checks what reaches the user. The checks cover notifications by id, the
 * activity a tap opens, broadcasts sent, and changes to the signed-in state. The @Before registers
 * the receiver as the manifest would, stores the demo token, initialises DeviceSingleton and moves
 * the last-notification time back. deliver and runService carry each push through the receiver and
 * then the service, and tap starts the activity behind a notification's content intent. Tests that
 * expect several notifications call allowNextNotification between pushes.
 */
package com.jalbebex.notifications;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import base.hubble.Api;
import base.hubble.meapi.device.DeleteRequest;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.subscription.ApplyPlanActivity;
import com.nxcomm.syvalia.ui.MainActivity;
import com.obbefen.registration.LoginOrRegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class PushTest {
    /**
     * Three seeded cameras of the demo account.
     */
    private static final String LIVING_ROOM = "01093148A9D2000A01E4A31957", NURSERY = "01085448A9D2000B02C2B48263",
            HALLWAY = "01008648A9D2000D04A9E63485";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests read notifications by id through its shadow: 5 for the motion push, 4 for the
     * sound summary, 3 for the subscription push.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void signedIn() {
        // The manifest's receiver, as the phone registers it (Robolectric delivers to registered ones).
        IntentFilter gcm = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        // The package category here matches the one deliver adds, so each push reaches this
        // receiver.
        gcm.addCategory(app.getPackageName());
        app.registerReceiver(new GcmBroadcastReceiver(), gcm);
        HubbleApplication.AppConfig.putString("string_PortalToken", "demo-api-key-0001");
        DeviceSingleton.INSTANCE.init("demo-api-key-0001", app);
        DeviceSingleton.INSTANCE.updateBlocked(false);
        // Without this, the first push of a test could fall inside the gap since an earlier
        // notification.
        allowNextNotification();
    }

    /** The minimum gap since the last notification has passed. */
    private static void allowNextNotification() {
        // 10 * 60000 puts the stored time 600000 ms before now.
        HubbleApplication.AppConfig.putLong("com.jalbebex.lastNotificationTime", System.currentTimeMillis() - 10 * 60000);
    }

    private static Intent push(int alert, String mac, String cameraName) {
        // The alert number is sent as a string; mac and cameraname are added only for camera
        // pushes, so the logout and subscription pushes carry neither.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", String.valueOf(alert));
        if (mac != null) {
            push.putExtra("mac", mac).putExtra("cameraname", cameraName);
        }
        return push;
    }

    /** The push arrives as the broadcast the receiver gets; the receiver hands it to the service. */
    private void deliver(Intent push) {
        // setPackage and addCategory make the broadcast match the filter registered in signedIn.
        app.sendOrderedBroadcast(push.setPackage(app.getPackageName()).addCategory(app.getPackageName()), null);
        runService();
    }

    private void runService() {
        // A one-element array lets the lambda keep the intent it finds; the wait consumes started
        // services until one names GcmIntentService, which then runs onHandleIntent directly so
        // its work finishes on this thread.
        Intent[] started = new Intent[1];
        assertTrue(Phone.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(GcmIntentService.class.getName())));
        Robolectric.buildIntentService(GcmIntentService.class, started[0]).create().get().onHandleIntent(started[0]);
    }

    private Activity tap(Notification notification) {
        // The PendingIntent's saved intent names the activity class, which is built with that
        // intent and taken through setup.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        try {
            return Robolectric.buildActivity(Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class), target).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers need not handle the checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aMotionPushShowsTheSnapshotAndOpensItWhenTapped() {
        // The ftp_url host is not the test server, yet the opened activity's image URL starts with
        // the server URL, so the link is rebuilt before it is shown.
        deliver(push(4, LIVING_ROOM, "Living Room").putExtra("ftp_url", "http://x/48A9D2000A01_04_20250506091500000.jpg"));
        Notification motion = shadowOf(notifications).getNotification(5);
        assertNotNull(motion);
        assertNotNull(motion.extras.get(Notification.EXTRA_PICTURE));
        Activity shown = tap(motion);
        assertTrue(shown instanceof MotionEventInteractionActivity);
        assertTrue(Phone.texts(shown).contains("Living Room"));
        assertTrue(shown.getIntent().getStringExtra("string_imageUrl").startsWith(PhoneApplication.server.url()));
    }

    @Test
    public void soundPushesShowOneSummaryThatOpensTheCamerasEventLogAndDismissingClearsTheHistory() {
        // Three sound pushes, each past the gap, collapse into the one summary with id 4, whose
        // title counts 3 and which lists three lines; a refresh-events broadcast is also sent.
        deliver(push(1, NURSERY, "Nursery"));
        allowNextNotification();
        deliver(push(1, LIVING_ROOM, "Living Room"));
        allowNextNotification();
        deliver(push(1, HALLWAY, "Hallway"));
        Notification summary = shadowOf(notifications).getNotification(4);
        assertEquals(app.getString(R.string.blank_new_events, 3), summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> GcmIntentService.REFRESH_EVENTS_BROADCAST.equals(i.getAction())));

        // The activity behind the summary finishes at once and starts the main screen for the last
        // camera delivered, HALLWAY.
        assertTrue(tap(summary).isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(HALLWAY, main.getStringExtra("com.jalbebex.deviceRegistrationId"));

        // The dismissal comes back to the receiver as the notification's delete intent.
        app.registerReceiver(new GcmBroadcastReceiver(), new IntentFilter("dismissed"));
        // The delete intent is copied with its component cleared and its action renamed, so it
        // reaches the receiver registered for "dismissed"; running the service then empties the
        // stored notification history.
        app.sendOrderedBroadcast(new Intent(shadowOf(summary.deleteIntent).getSavedIntent()).setComponent(null).setAction("dismissed"), null);
        runService();
        assertTrue(Api.getInstance().getAllNotifications().isEmpty());
    }

    @Test
    public void nothingShowsInsideDoNotDisturbOrForACameraNotInTheAccount() {
        // Do-not-disturb is on for one more hour (3600000 ms), so the first push shows nothing;
        // the second, with do-not-disturb off, names a camera not in the account and also shows
        // nothing.
        HubbleApplication.AppConfig.putBoolean("is_do_not_disturb_enable", true);
        HubbleApplication.AppConfig.putLong("do_not_disturb_remaining_time", System.currentTimeMillis() + 3600000);
        deliver(push(1, LIVING_ROOM, "Living Room"));
        HubbleApplication.AppConfig.putBoolean("is_do_not_disturb_enable", false);
        deliver(push(1, "0100000000000000000000FFFF", "Somebody else's"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aCameraRemovedPushMakesTheListDropItAndALogoutPushReturnsToSignIn() throws Exception {
        // The main screen has to list the camera first, so its later absence comes from the push.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Living Room")));
        new DeleteRequest("demo-api-key-0001", LIVING_ROOM).getResponse();
        // The camera is deleted on the server before the push, so the refreshed list drops it
        // while Nursery stays.
        deliver(push(8, LIVING_ROOM, "Living Room"));
        assertTrue(Phone.waitUntil(() -> !Phone.texts(main).contains("Living Room") && Phone.texts(main).contains("Nursery")));

        // A push with no camera signs the user out: the main screen finishes, sign-in starts and
        // the stored token is cleared.
        deliver(push(7, null, null));
        assertTrue(Phone.waitUntil(main::isFinishing));
        assertEquals(LoginOrRegistrationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(HubbleApplication.AppConfig.getString("string_PortalToken", null));
    }

    @Test
    public void aSubscriptionPushOpensItsScreenWhichLeadsToThePlans() {
        // The subscription name and day count fill both the notification text and the screen text,
        // which use the same string resource.
        deliver(push(0, null, null).putExtra("subscription_name", "hubble-tier1").putExtra("free_trial_expires_in_x_days", "3"));
        Notification subscription = shadowOf(notifications).getNotification(3);
        Activity screen = tap(subscription);
        assertTrue(screen instanceof SubscriptionNotificationActivity);
        String text = app.getString(R.string.free_trial_expires_in_days, "hubble-tier1", "3");
        assertEquals(text, subscription.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Phone.texts(screen).contains(text));
        // The view-plans button opens ApplyPlanActivity.
        screen.findViewById(R.id.subscription_view_plans).performClick();
        assertEquals(ApplyPlanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
