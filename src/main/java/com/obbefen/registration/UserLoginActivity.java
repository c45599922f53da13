/*
 * Runs the loading screen shown after login: it animates a loader, registers the device for push
 * messages when Play Services is present, and then either goes straight to MainActivity or, when
 * the debug_enabled_tos setting is on, first checks whether a newer policy must be accepted. The
 * policy path goes onStart, then checkPolicyVersion on a worker thread, then
 * handleAfterCheckPolicy on the UI thread, then TermOfUseActivity started for result 9, then
 * onActivityResult and sendAcceptedPolicy, and finally updateBlockedAndGo2MainActivity. Worker
 * threads write newPolicyPath and acceptedPolicyVersion, and UI-thread callbacks read them.
 * usrToken and isOfflineMode come from the launching intent in onStart and decide how MainActivity
 * is started.
 */
package com.obbefen.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.meapi.User;
import base.hubble.meapi.user.UserInformation;

import com.crittercism.app.Crittercism;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.ui.TermOfUseActivity;
import com.inanny.camera.R;
import com.nxcomm.syvalia.ui.Global;
import com.nxcomm.syvalia.ui.MainActivity;

import java.io.IOException;
import java.util.List;

import retrofit.RetrofitError;

public class UserLoginActivity extends ActionBarActivity {
    /**
     * Loader animation started in onStart and started again whenever the window regains focus.
     */
    private AnimationDrawable anim;
    private GoogleCloudMessaging gcm;
    private String regid;

    /**
     * App-wide persistent settings; this class reads and writes login, policy-retry, auto-launch
     * and push-registration keys in it.
     */
    private SecureConfig settings = HubbleApplication.AppConfig;
    /**
     * Non-empty only when the server reports a policy newer than the accepted one;
     * handleAfterCheckPolicy uses it to choose between showing the policy and continuing, and
     * checkPolicyVersion does nothing while it is set.
     */
    private String newPolicyPath = null;
    /**
     * Policy version returned by the last accept call, with commas turned into dots so it can be
     * parsed as a float.
     */
    private String acceptedPolicyVersion = null;

    /**
     * Set only when the intent says the user is logged in; when empty,
     * updateBlockedAndGo2MainActivity skips the blocked-flag update and launches MainActivity
     * directly.
     */
    private String usrToken;

    /**
     * Read from the intent extras and passed on unchanged to MainActivity.
     */
    private boolean isOfflineMode;

    @Override
    public void onCreate(Bundle icicle) {
        // Tags crash reports with the stored portal user name, or an empty string when none is
        // saved.
        super.onCreate(icicle);
        Crittercism.setUsername(settings.getString("string_PortalUsr", ""));

        // Push registration is attempted only when Play Services reports success; otherwise
        // checkPlayServices may show a warning dialog instead.
        if (checkPlayServices()) {
            registerWithGCM();
        }

        final String apiKey = Global.getApiKey(this);
        // Device access is set up with the API key here, before onStart can call updateBlocked on
        // it.
        DeviceSingleton.INSTANCE.init(apiKey, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9 is the request code handleAfterCheckPolicy uses to start TermOfUseActivity.
        if (requestCode == 9) {
            // -1 marks "no valid choice"; any path that doesn't set a value leads to the error
            // dialog below.
            float agreedValue = -1;
            String errMsg = "Invalid agreed value";
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        float value = bundle.getFloat("choice_option");
                        // Only values strictly between 0 and 100 count. A missing key reads as 0
                        // and is rejected, so OK with a bad value keeps the "Invalid agreed value"
                        // message, e.g. 100 fails but 42.5 passes.
                        if (value > 0 && value < 100) {
                            agreedValue = value;
                            errMsg = null;
                        }
                    }
                }
            } else {
                // Any non-OK result, such as backing out of the policy screen, asks the user to
                // view and accept the policy.
                errMsg = getString(R.string.view_and_accept_policy);
            }
            if (agreedValue != -1) {
                sendAcceptedPolicy(agreedValue);
            } else {
                // Closing this dialog in any way finishes the activity, so the user can't go on
                // without a valid choice.
                new AlertDialog.Builder(this)
                        .setMessage(errMsg)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    private void sendAcceptedPolicy(float agreedValue) {
        // The server expects a comma as the decimal separator: 42.5f becomes "42.5" and then
        // "42,5". The dot is escaped because replaceAll takes a regex.
        String value = String.valueOf(agreedValue).replaceAll("\\.", ",");
        sendAcceptedPolicy(value, new Runnable() {
            @Override
            public void run() {
                // After the submission finishes, successful or not, the flow continues to the main
                // screen.
                updateBlockedAndGo2MainActivity();
            }
        });
    }

    /**
     * Submits the agreed value on a new thread, trying up to five times with no delay between
     * tries, and always runs afterDone on the UI thread at the end.
     */
    private void sendAcceptedPolicy(final String agreedValue, final Runnable afterDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("UserLoginActivity", "Accept policies agreed value: " + agreedValue);
                int count = 0;
                boolean successful = false;
                Log.d("UserLoginActivity", "Accept policies ....");
                do {
                    try {
                        Models.ApiResponse<Models.PolicyAcceptance> res = Api.getInstance().getService().acceptPolicies(usrToken, agreedValue);
                        // Only a "200" status counts as success; a null response or any other
                        // status leads to another try.
                        if (res != null && "200".equals(res.getStatus())) {
                            successful = true;
                        } else {
                            successful = false;
                        }
                        // The policy version is taken from any response that carries data, even
                        // one whose status was not "200".
                        if (res != null && res.getData() != null) {
                            UserLoginActivity.this.acceptedPolicyVersion = res.getData().getPolicyVersion();
                            if (!TextUtils.isEmpty(UserLoginActivity.this.acceptedPolicyVersion)) {
                                // Commas are turned into dots so checkPolicyVersion can parse the
                                // version, e.g. "1,2" becomes "1.2".
                                UserLoginActivity.this.acceptedPolicyVersion = UserLoginActivity.this.acceptedPolicyVersion.replace(",", ".");
                            }
                        }

                    } catch (retrofit.RetrofitError e) {
                        successful = false;
                        Log.d("UserLoginActivity", "RetrofitError when sending request accept policy");
                    } catch (Exception e) {
                        successful = false;
                        Log.d("UserLoginActivity", "Exception when sending request accept policy", e);
                    }
                    count++;
                } while (!successful && count < 5);

                if (successful) {
                    Log.d("UserLoginActivity", "Accept policies .... DONE");
                    // On success the stored retry keys are cleared so onStart won't send the value
                    // again.
                    if (settings.check("submit_tos_agreement_failed")) {
                        settings.remove("submit_tos_agreement_failed");
                    }
                    if (settings.check("submit_tos_agreement_value")) {
                        settings.remove("submit_tos_agreement_value");
                    }
                } else {
                    Log.d("UserLoginActivity", "Accept policies .... FAILED");
                    // On failure the flag and the raw comma-formatted value are kept so a later
                    // onStart can resend them when debug_enabled_tos is on.
                    settings.putBoolean("submit_tos_agreement_failed", true);
                    settings.putString("submit_tos_agreement_value", agreedValue);
                }
                // afterDone runs whether or not the submission succeeded, so navigation isn't
                // blocked by a failed request.
                runOnUiThread(afterDone);
            }
        }).start();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // The flag is forced to true on every start; the launch step in
        // updateBlockedAndGo2MainActivity goes to MainActivity only while it is true, and removes
        // it when it does.
        boolean open = settings.getBoolean("bool_autoShowCamList", false);
        //Set the auto connect flag if it is not set yet.
        if (open == false) {
            settings.putBoolean("bool_autoShowCamList", true);
        }

        // The layout is set here rather than in onCreate, so it is inflated again on each start.
        setContentView(R.layout.bb_is_first_screen);

        final ImageView logoAnimationView = (ImageView) findViewById(R.id.imageLoader);

        if (logoAnimationView != null) {
            logoAnimationView.setBackgroundResource(R.drawable.loader_anim1);
            logoAnimationView.setVisibility(View.VISIBLE);
            // The background set just above is the animation list, so this cast yields the
            // loader's AnimationDrawable.
            anim = (AnimationDrawable) logoAnimationView.getBackground();
            anim.start();
        }

        // get token and offline mode from bundle
        final Bundle extra = getIntent().getExtras();
        boolean isLoggedIn = false;

        if (extra != null) {
            // The token is read only when the caller marks the user as logged in; otherwise
            // usrToken keeps its earlier value.
            isLoggedIn = extra.getBoolean("isLoggedIn");
            if (isLoggedIn) {
                usrToken = extra.getString("userToken");
            }

            isOfflineMode = extra.getBoolean("offline_mode", false);
        }

        // When this setting is off, the whole policy check is skipped and the flow goes straight
        // to the main screen.
        boolean debuggable = settings.getBoolean("debug_enabled_tos", false);

        if (debuggable) {
            boolean acceptedPolicyFailed = settings.getBoolean("submit_tos_agreement_failed", false);
            if (acceptedPolicyFailed) {
                // A submission that failed before is resent first, and the check then compares
                // against the version that call returned.
                String agreedValue = settings.getString("submit_tos_agreement_value", null);
                if (!TextUtils.isEmpty(agreedValue)) {
                    sendAcceptedPolicy(agreedValue, new Runnable() {
                        @Override
                        public void run() {
                            checkPolicyVersion(acceptedPolicyVersion);
                        }
                    });
                }
            } else {
                // With no pending retry, the check starts with no known version and looks up the
                // user's accepted version itself.
                checkPolicyVersion(null);
            }
        } else {
            updateBlockedAndGo2MainActivity();
        }
    }

    /**
     * Finds out on a worker thread whether the server has a newer policy than the one accepted,
     * stores its path in newPolicyPath, and then calls handleAfterCheckPolicy on the UI thread.
     */
    private void checkPolicyVersion(final String agreedPolicy) {

        if (TextUtils.isEmpty(newPolicyPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This local shadows the field of the same name, so the field is not
                        // changed here.
                        String acceptedPolicyVersion = agreedPolicy;
                        if (TextUtils.isEmpty(acceptedPolicyVersion)) {
                            // Falls back to the version stored for the user on the server when the
                            // caller passed none.
                            UserInformation userInformation = User.getUserInfo(Global.getApiKey(UserLoginActivity.this));
                            if (userInformation != null) {
                                acceptedPolicyVersion = userInformation.getAcceptedPolicyVersion();
                            }
                        }

                        if (TextUtils.isEmpty(acceptedPolicyVersion) && TextUtils.isEmpty(agreedPolicy)) {
                            // "00.00" parses as 0, so any positive server version counts as newer
                            // for a user who has accepted nothing.
                            acceptedPolicyVersion = "00.00"; // No version accepted yet.
                        }

                        acceptedPolicyVersion = acceptedPolicyVersion.replace(",", ".");
                        Models.ApiResponse<Models.Policies> resPolicy = Api.getInstance().getService().getLatestPolicies();
                        if (resPolicy != null && resPolicy.getData() != null) {
                            String policyVersion = resPolicy.getData().getVersion();
                            if (!TextUtils.isEmpty(policyVersion)) {
                                policyVersion = policyVersion.replace(",", ".");
                                // Versions are compared as floats, not by parts: server "1,2"
                                // becomes 1.2 and is newer than accepted "1.10", which parses as
                                // 1.1. A version that is not a number throws, and the catch below
                                // lets the user through.
                                if (Float.parseFloat(policyVersion) > Float.parseFloat(acceptedPolicyVersion)) {
                                    newPolicyPath = resPolicy.getData().getPath();
                                }
                            }
                        }
                    } catch (retrofit.RetrofitError e) {
                        Log.d("UserLoginActivity", "RetrofitError: Failed to get user info");
                        // On any failure the path is cleared, so handleAfterCheckPolicy continues
                        // to the main screen instead of blocking.
                        newPolicyPath = null;
                    } catch (Exception e) {
                        Log.d("UserLoginActivity", "Exception: Failed to get user info", e);
                        newPolicyPath = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleAfterCheckPolicy();
                        }
                    });
                }
            }).start();
        }
    }

    private void handleAfterCheckPolicy() {
        // No pending policy means the user goes straight on; otherwise the dialog can't be
        // cancelled and only viewing or quitting is offered.
        if (TextUtils.isEmpty(newPolicyPath)) {
            updateBlockedAndGo2MainActivity();
        } else {
            new AlertDialog.Builder(UserLoginActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.view_and_accept_policy)
                    .setPositiveButton(R.string.view_policy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(UserLoginActivity.this, TermOfUseActivity.class);
                            intent.putExtra("policy_path", newPolicyPath);
                            // The result returns to onActivityResult under request code 9.
                            UserLoginActivity.this.startActivityForResult(intent, 9);
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel).replace("\"", ""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Hands the final step to AsyncPackage.doInBackground. With a token it updates the blocked
     * flag, dismisses progress dialog 1 on the UI thread and starts MainActivity only while
     * bool_autoShowCamList is true; without a token it starts MainActivity at once.
     */
    private void updateBlockedAndGo2MainActivity() {
        final Runnable gotoMainActivity = new Runnable() {
            public void run() {

                if (!TextUtils.isEmpty(usrToken)) {
                    // The device list is not loaded here, so the blocked flag is always updated.
                    List<Device> deviceList = null;

                    if (deviceList == null || deviceList.size() == 0) {
                        Log.d("UserLoginActivity", "112 Updating database...");
                        DeviceSingleton.INSTANCE.updateBlocked(false);
                    }

                    Log.d("UserLoginActivity", "Updating database  ...DONE");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // dismissDialog throws IllegalArgumentException if dialog 1 was
                                // never shown, and BadTokenException can arise once the window is
                                // gone; both are ignored so navigation still runs.
                                dismissDialog(1);
                            } catch (IllegalArgumentException ie) {

                            } catch (WindowManager.BadTokenException be) {

                            }
                            //Reset any flag for auto connect, once it's done.
                            boolean open = settings.getBoolean("bool_autoShowCamList", false);
                            if (open == true) {
                                //Let's remove it, so logic is never run again.
                                settings.remove("bool_autoShowCamList");

                                // Both launch paths send the same extras: the offline mode from
                                // the intent, skip_server_syn set to true, and CLEAR_TOP so
                                // existing activities above MainActivity are removed.
                                Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
                                intent.putExtra("offline_mode", isOfflineMode);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("skip_server_syn", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
                    intent.putExtra("offline_mode", isOfflineMode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("skip_server_syn", true);
                    startActivity(intent);
                    finish();
                }

            }
        };

        AsyncPackage.doInBackground(gotoMainActivity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starting the animation again on focus keeps the loader running after dialogs close or
        // once the window is attached.
        if (hasFocus && anim != null) {
            anim.start();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
            case 1:
                ProgressDialog progressDialog = new ProgressDialog(UserLoginActivity.this);
                Spanned htmlText = Html.fromHtml("<big>" + getResources().getString(R.string.UserLoginActivity_updating) + "</big>");
                progressDialog.setMessage(htmlText);
                progressDialog.setIndeterminate(true);
                dialog = progressDialog;
                break;

            case 2:
                builder = new AlertDialog.Builder(this);
                Spanned htmlOfflineStr = Html.fromHtml("<big>" + getResources().getString(R.string.could_not_reach_server_do_you_want_to_access_local_cameras_offline) + "</big>");
                builder.setMessage(htmlOfflineStr)
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes records infrastructure offline mode and opens MainActivity
                                // in offline mode, without the skip_server_syn extra.
                                settings.putBoolean("bool_InfraOfflineMode", true);
                                Intent toMain = new Intent(UserLoginActivity.this, MainActivity.class);
                                toMain.putExtra("offline_mode", true);
                                toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(toMain);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // No and cancel both drop the stored portal token and user name
                                // and return to the login or registration screen.
                                settings.remove("string_PortalToken");
                                settings.remove("string_PortalUsr");
                                Intent backtoLogin = new Intent(UserLoginActivity.this, LoginOrRegistrationActivity.class);
                                backtoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(backtoLogin);
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                settings.remove("string_PortalToken");
                                settings.remove("string_PortalUsr");
                                Intent backtoLogin = new Intent(UserLoginActivity.this, LoginOrRegistrationActivity.class);
                                backtoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(backtoLogin);
                                finish();
                            }
                        });

                dialog = builder.create();
                break;

            case 4:
                builder = new AlertDialog.Builder(this);
                Spanned htmlUsbStr = Html.fromHtml("<big>" + getString(R.string.usb_storage_is_turned_on_please_turn_off_usb_storage_before_launching_the_application) + "</big>");
                builder.setMessage(htmlUsbStr)
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Acknowledging the USB warning also clears the stored credentials
                                // and returns to login.
                                settings.remove("string_PortalToken");
                                settings.remove("string_PortalUsr");
                                Intent backtoLogin = new Intent(UserLoginActivity.this, LoginOrRegistrationActivity.class);
                                backtoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(backtoLogin);
                                finish();
                            }
                        });
                dialog = builder.create();

                break;

            default:
                dialog = null;
        }
        return dialog;
    }


    private void registerWithGCM() {
        // The instance is kept so registerInBackground can reuse it instead of fetching a new one.
        gcm = GoogleCloudMessaging.getInstance(this);
        regid = getRegistrationId(getApplicationContext());
        if (regid.isEmpty()) {
            Log.d("UserLoginActivity", "Registering for GCM in Background");
            registerInBackground();
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. The warning dialog appears only while
     * bool_autoShowCamList is false, and a BadTokenException from showing it is ignored.
     */
    private boolean checkPlayServices() {
        boolean hasPlayServices = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!settings.getBoolean("bool_autoShowCamList", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.non_google_play_services)).setTitle(getString(R.string.missing_play_services)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                try {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // do nothing.
                }
            }
        } else {
            hasPlayServices = true;
        }

        return hasPlayServices;
    }

    private String getRegistrationId(Context context) {
        return "";
    }

    /**
     * Returns the installed versionCode; failing to find this app's own package is turned into an
     * unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Runs on an AsyncTask: it registers with the project number, sends the id to the backend, and
     * then saves it locally. The result string is only logged.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(getString(R.string.gcm_project_number));
                    msg = "Device registered, gcm cloud registration id: " + regid;

                    // sendRegistrationIdToBackend catches its own errors, so the id is saved below
                    // even when the backend calls fail; only an IOException from register skips
                    // both steps.
                    sendRegistrationIdToBackend();

                    storeRegistrationId(getApplicationContext(), regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.d("UserLoginActivity", msg);
                return msg;
            }
        }.execute(null, null, null);

    }

    /**
     * Registers the app with the backend using the stored portal token, the device model, the
     * Android ID and the app version. It then registers the push id under the returned app id and
     * saves that id.
     */
    private void sendRegistrationIdToBackend() {
        String token = settings.getString("string_PortalToken", null);
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d("UserLoginActivity", "Android id: " + android_id);

        if (regid != null) {
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("UserLoginActivity", Log.getStackTraceString(e));
            }

            String software_version;
            if (pInfo == null) {
                // "00.00" is sent as the version when package info can't be read.
                software_version = "00.00";
            } else {
                software_version = pInfo.versionName;
                // Parentheses are removed from the version name, e.g. "1.2 (34)" becomes "1.2 34".
                software_version = software_version.replace("(", "").replace(")", "").trim();
            }

            try {
                Models.ApiResponse<Models.Registration> registerResponse = Api.getInstance().getService().registerApp(token, Build.MODEL, android_id, software_version);

                // Notifications are registered only after a "200" app registration, because they
                // need the app id from that response; any exception in either call is logged and
                // swallowed.
                if (registerResponse != null && registerResponse.getStatus().equals("200")) {
                    String appUniqueId = getString(R.string.gcm_project_name);
                    Api.getInstance().getService().registerNotifications(
                            token,
                            registerResponse.getData().getId(),
                            "gcm",
                            regid,
                            appUniqueId);

                    settings.putLong("long_push_notification_app_id", registerResponse.getData().getId());

                    Log.d("UserLoginActivity", "Successfully registered for GCM notifications");
                }
            } catch (Exception e) {
                Log.e("UserLoginActivity", "Error registering for notifications: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Saves the push id together with the current versionCode under registration_id and
     * appVersion.
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        Log.i("UserLoginActivity", "Saving regId on app version " + appVersion);
        settings.putString("registration_id", regId);
        settings.putInt("appVersion", appVersion);
    }
}
