/*
 * Checks that the application's start wires its clients to the address of PhoneApplication.server,
 * and that StartActivity opens sign-in or the post-sign-in gate depending on whether AppConfig
 * holds a token.
 */
package com.syvalia;

import android.content.Intent;

import base.hubble.Api;
import base.hubble.meapi.PublicDefines;

import com.jalbebex.HubbleApplication;
import com.jalbebex.p2p.P2pManager;
import com.obbefen.registration.LoginOrRegistrationActivity;
import com.obbefen.registration.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class StartActivityTest {

    @Test
    public void applicationStartPointsTheClientsAtTheStoredServer() {
        // PublicDefines.SERVER_URL must be set from the server address before any client sends a
        // request.
        assertEquals(PhoneApplication.server.url(), PublicDefines.SERVER_URL);
        assertNotNull(Api.getInstance());
        assertNotNull(P2pManager.getInstance());
        assertNotNull(HubbleApplication.AppContext);
    }

    @Test
    public void withoutTokenTheLauncherOpensSignIn() {
        // No token is stored here, so the launcher has to route to sign-in.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginOrRegistrationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withStoredTokenTheLauncherOpensThePostSignInScreen() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "demo-api-key-0001");
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // The launcher passes the same two extras gateIntent in SignInTest builds, so
        // UserLoginActivity treats the start as already signed in.
        assertTrue(next.getBooleanExtra("isLoggedIn", false));
        assertEquals("demo-api-key-0001", next.getStringExtra("userToken"));
    }
}
