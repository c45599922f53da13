/*
 * Drives sign-in and account creation from one form. Each button first checks its fields on the
 * main thread and shows a progress message, then hands the server call to
 * AsyncPackage.doInBackground. Both paths end in login, which reports a LoginEvent and posts the
 * outcome back with runOnUiThread. On success, the token and user name go into AppConfig,
 * UserLoginActivity starts and this screen finishes; on failure, the message is shown. A
 * successful registration chains straight into login on the same background thread, so a new
 * account is signed in without another tap.
 */
package com.obbefen.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.hubble.constants.Login;
import base.hubble.meapi.User;
import base.hubble.meapi.user.LoginResponse;
import base.hubble.meapi.user.UserInformation;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.localytics.LoginEvent;
import com.jalbebex.localytics.RegistrationEvent;

import java.io.IOException;

/**
 * Signs in with a user name or email and a password, or creates an account and then signs in
 * with it. The token the server returns is stored as string_PortalToken.
 */
public class LoginOrRegistrationActivity extends ActionBarActivity {
    private EditText userNameText;
    private EditText emailText;
    private EditText passwordText;
    private TextView messageText;

    /**
     * Counts sign-in taps that passed the field checks while this activity lives, and no code here
     * resets it. The LoginEvent therefore sees a running total, e.g. 3 after two failures and then
     * a success.
     */
    private int attempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_or_registration);
        userNameText = (EditText) findViewById(R.id.login_username);
        emailText = (EditText) findViewById(R.id.login_email);
        passwordText = (EditText) findViewById(R.id.login_password);
        messageText = (TextView) findViewById(R.id.login_message);

        findViewById(R.id.login_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        findViewById(R.id.login_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccount();
            }
        });
    }

    private void signIn() {
        // The user name is trimmed but the password is kept as typed, so spaces at either end of a
        // password count.
        final String usr = userNameText.getText().toString().trim();
        final String pwd = passwordText.getText().toString();
        if (TextUtils.isEmpty(usr)) {
            messageText.setText(R.string.please_enter_user_name);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            messageText.setText(R.string.please_enter_password);
            return;
        }
        // Counted before the request is sent, so an attempt that fails to reach the server is
        // still counted.
        attempts++;
        messageText.setText(R.string.signing_in);
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                login(usr, pwd);
            }
        });
    }

    /** Runs off the main thread. */
    private void login(final String usr, String pwd) {
        String token = null;
        String error;
        LoginEvent.ErrorCode errorCode = null;
        try {
            LoginResponse res = User.login(usr, pwd);
            // A token is taken only from a response with status 200. Any other status leaves token
            // null, and the rest of the method treats a null token as failure.
            if (res != null && res.getStatus() == 200) {
                token = res.getAccessToken();
            }
            // The server's message is read even on success but shown only when token is null; a
            // non-200 reply shows its own message text.
            error = res == null ? getString(R.string.server_error) : res.getMessage();
            if (token == null) {
                errorCode = LoginEvent.ErrorCode.AccessDenied;
            }
        } catch (IOException e) {
            error = getString(R.string.unable_to_connect_to_server);
            errorCode = LoginEvent.ErrorCode.UnableToConnectToServer;
        }

        // Reported on the background thread before the UI is touched, for success and failure
        // alike. An IOException gives UnableToConnectToServer, and a missing token gives
        // AccessDenied.
        LoginEvent event = LoginEvent.getInstance();
        event.setNumberOfAttempts(attempts);
        event.setSuccess(token != null);
        event.setErrorCode(errorCode);
        event.setLastFieldFilled(LoginEvent.LastFieldFilled.Password);
        event.trackEvent();

        final String userToken = token;
        final String message = error;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userToken == null) {
                    messageText.setText(message);
                    return;
                }
                // string_PortalToken is the key StartActivity reads at launch, so a stored token
                // skips this form next time.
                HubbleApplication.AppConfig.putString("string_PortalToken", userToken);
                HubbleApplication.AppConfig.putString("string_PortalUsr", usr);
                Intent intent = new Intent(LoginOrRegistrationActivity.this, UserLoginActivity.class);
                intent.putExtra(Login.bool_isLoggedIn, true);
                intent.putExtra(Login.STR_USER_TOKEN, userToken);
                startActivity(intent);
                // Finishing takes this form out of the back stack, so Back from UserLoginActivity
                // does not return to it.
                finish();
            }
        });
    }

    private void createAccount() {
        final String usr = userNameText.getText().toString().trim();
        final String email = emailText.getText().toString().trim();
        final String pwd = passwordText.getText().toString();
        // All three fields are required here, whereas signIn ignores the email field.
        if (TextUtils.isEmpty(usr) || TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
            messageText.setText(R.string.please_fill_all_fields);
            return;
        }
        // Called on the main thread before the request; onFinishTime is called after the reply on
        // the background thread.
        RegistrationEvent.getInstance().checkStartTime();
        messageText.setText(R.string.creating_account);
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    UserInformation info = User.register(usr, email, pwd);
                    // Any 2xx status counts as success, e.g. 201 / 100 is 2. Login, by contrast,
                    // demands exactly 200.
                    if (info == null || info.getStatus() / 100 != 2) {
                        error = info == null ? getString(R.string.server_error) : info.getMessage();
                    }
                } catch (IOException e) {
                    error = getString(R.string.unable_to_connect_to_server);
                }

                RegistrationEvent event = RegistrationEvent.getInstance();
                event.onFinishTime();
                event.setSuccess(error == null);
                event.setErrorMessage(error);
                event.trackEvent();

                if (error == null) {
                    // Still on the background thread, as login expects; login reports its own
                    // event and posts to the UI itself. attempts is not incremented on this path,
                    // so that event carries only the earlier sign-in taps, e.g. 0.
                    login(usr, pwd);
                } else {
                    final String message = error;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText(message);
                        }
                    });
                }
            }
        });
    }
}
