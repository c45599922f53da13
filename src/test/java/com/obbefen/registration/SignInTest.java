/*
 * Robolectric tests that walk the sign-in screen, account creation, the post-sign-in gate
 * (UserLoginActivity), its policy dialog and a server refusal of the token through the real
 * activities. They share state through HubbleApplication.AppConfig, where the stored token under
 * "string_PortalToken" decides what later screens do, and through PhoneApplication.server, which
 * the assertions read to check what reached the server. The signIn, message and nextStarted
 * helpers let each test drive a screen and then inspect either its message line or the next intent
 * the application recorded.
 */
package com.obbefen.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import base.hubble.subscriptions.ServerEvent;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.registration.ui.TermOfUseActivity;
import com.localytics.android.Localytics;
import com.nxcomm.syvalia.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import standin.host.Phone;
import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class SignInTest {

    /**
     * Builds and fully sets up a new sign-in screen for each call, fills both fields and clicks
     * sign in, returning the screen so a caller can read its message or edit the fields and click
     * again.
     */
    private LoginOrRegistrationActivity signIn(String user, String password) {
        LoginOrRegistrationActivity screen = Robolectric.buildActivity(LoginOrRegistrationActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_username)).setText(user);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        // Only starts the sign-in; a server answer can come later, so callers either wait on the
        // message or take the next screen.
        screen.findViewById(R.id.login_sign_in).performClick();
        return screen;
    }

    /**
     * The same message view shows local validation errors, the signing_in status and the server's
     * refusal text.
     */
    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.login_message)).getText().toString();
    }

    /**
     * Robolectric removes each intent it returns from its queue of started activities, so repeated
     * calls walk forward and null means nothing further was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signInStoresTheTokenAndOpensThePostSignInScreen() {
        // With these credentials the test expects the token demo-api-key-0001 both in the next
        // screen's "userToken" extra and in AppConfig.
        signIn("demo", "demo1234");
        Activity next = Phone.nextScreen();
        assertTrue(next instanceof UserLoginActivity);
        assertEquals("demo-api-key-0001", next.getIntent().getStringExtra("userToken"));
        assertEquals("demo-api-key-0001", HubbleApplication.AppConfig.getString("string_PortalToken", null));
        // The user name is kept beside the token under "string_PortalUsr".
        assertEquals("demo", HubbleApplication.AppConfig.getString("string_PortalUsr", null));
        assertTrue(Localytics.taggedEvents().contains("Login"));
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalAndAnEmptyOneIsRefusedAtOnce() {
        // An empty password is refused on the spot: the message is checked right after the click
        // with no waiting.
        LoginOrRegistrationActivity screen = signIn("demo", "");
        assertEquals(screen.getString(R.string.please_enter_password), message(screen));

        ((EditText) screen.findViewById(R.id.login_password)).setText("wrong");
        screen.findViewById(R.id.login_sign_in).performClick();
        // Waits until the message leaves the signing_in status, meaning the server's answer has
        // been shown.
        assertTrue(Phone.waitUntil(() -> !message(screen).equals(screen.getString(R.string.signing_in))));
        assertTrue(message(screen).toLowerCase().contains("password"));
        // A refused sign-in must store no token and start no screen.
        assertNull(HubbleApplication.AppConfig.getString("string_PortalToken", null));
        assertNull(nextStarted());
    }

    @Test
    public void createAccountThenSignsInWithIt() {
        LoginOrRegistrationActivity screen = Robolectric.buildActivity(LoginOrRegistrationActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_username)).setText("newbie");
        ((EditText) screen.findViewById(R.id.login_email)).setText("newbie@example.com");
        ((EditText) screen.findViewById(R.id.login_password)).setText("newbie123");
        // The email field is filled as well because this button creates the account rather than
        // signing in.
        screen.findViewById(R.id.login_create_account).performClick();
        assertTrue(Phone.nextScreen() instanceof UserLoginActivity);
        assertNotNull(PhoneApplication.server.user("newbie"));
        // The stored token must be the one the server issued to the new user, not the demo token.
        assertEquals(PhoneApplication.server.tokenOf("newbie"), HubbleApplication.AppConfig.getString("string_PortalToken", null));
        assertTrue(Localytics.taggedEvents().contains("Registration"));
    }

    /**
     * Puts the token in AppConfig and in the intent extras together, matching what a successful
     * sign-in hands to UserLoginActivity, so the gate runs as for a signed-in user.
     */
    private static Intent gateIntent() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "demo-api-key-0001");
        return new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)
                .putExtra("isLoggedIn", true).putExtra("userToken", "demo-api-key-0001");
    }

    @Test
    public void theGateRegistersTheAppAndOpensTheCameraList() {
        Robolectric.buildActivity(UserLoginActivity.class, gateIntent()).setup();
        Activity main = Phone.nextScreen();
        assertTrue(main instanceof MainActivity);
        assertTrue(Phone.waitUntil(() -> Phone.texts(main).contains("Living Room")));
        // The app registration reaches the server asynchronously, so the test waits for the user's
        // app list to become non-empty.
        assertTrue(Phone.waitUntil(() -> !PhoneApplication.server.apps("demo").isEmpty()));
    }

    @Test
    public void acceptingANewerPolicyStoresItOnTheServerAndRefusingEndsTheScreen() {
        // Setting this flag makes the gate show the policy dialog.
        HubbleApplication.AppConfig.putBoolean("debug_enabled_tos", true);
        UserLoginActivity gate = Robolectric.buildActivity(UserLoginActivity.class, gateIntent()).setup().get();
        assertTrue(Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it took, since nextStarted removes
        // it from the queue and a captured local must be effectively final.
        Intent[] started = new Intent[1];
        assertTrue(Phone.waitUntil(() -> (started[0] = nextStarted()) != null));
        Intent policy = started[0];
        assertEquals(TermOfUseActivity.class.getName(), policy.getComponent().getClassName());

        TermOfUseActivity terms = Robolectric.buildActivity(TermOfUseActivity.class, policy).setup().get();
        terms.findViewById(R.id.term_of_use_accept).performClick();
        assertTrue(Phone.waitUntil(terms::isFinishing));
        // Robolectric does not carry a finished activity's result back by itself, so the terms
        // screen's result code and intent are handed to the gate explicitly.
        shadowOf(gate).receiveResult(policy, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        // After acceptance the server records "1.5" as the user's accepted_policy.
        assertTrue(Phone.waitUntil(() -> "1.5".equals(PhoneApplication.server.user("demo").get("accepted_policy").getAsString())));

        UserLoginActivity refused = Robolectric.buildActivity(UserLoginActivity.class, gateIntent()).setup().get();
        // A second gate receives RESULT_CANCELED for the same request, and after its dialog is
        // dismissed it is expected to finish.
        shadowOf(refused).receiveResult(policy, Activity.RESULT_CANCELED, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        assertTrue(Phone.waitUntil(refused::isFinishing));
    }

    @Test
    public void aServerRefusalOfTheTokenReturnsToSignIn() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "stale");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Posted sticky so the event stays on the bus for subscribers that register after it is
        // posted.
        EventBus.getDefault().postSticky(new ServerEvent(ServerEvent.UNAUTHORIZED_REQUEST));
        // Each poll takes one started intent, so screens other than sign-in started in between are
        // skipped until sign-in appears.
        assertTrue(Phone.waitUntil(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(LoginOrRegistrationActivity.class.getName());
        }));
        assertNull(HubbleApplication.AppConfig.getString("string_PortalToken", null));
    }
}
