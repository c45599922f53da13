/*
 * Routes the launch by the stored portal token. With a token, UserLoginActivity opens with the
 * same signed-in extras LoginOrRegistrationActivity sends after a sign-in. Without one, the
 * sign-in form opens.
 */
package com.syvalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import base.hubble.constants.Login;

import com.jalbebex.HubbleApplication;
import com.obbefen.registration.LoginOrRegistrationActivity;
import com.obbefen.registration.UserLoginActivity;

/**
 * The launcher: a stored portal token goes on to the post-sign-in screen, otherwise to sign-in.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        Intent intent;
        if (token != null) {
            intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra(Login.bool_isLoggedIn, true);
            intent.putExtra(Login.STR_USER_TOKEN, token);
        } else {
            intent = new Intent(this, LoginOrRegistrationActivity.class);
        }
        startActivity(intent);
        // Finishing leaves only the chosen screen, so Back does not return to this launcher, which
        // shows nothing.
        finish();
    }
}
