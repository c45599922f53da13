package com.jalbebex.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nxcomm.syvalia.ui.MainActivity;

/**
 * The tap target of the event notifications: opens the app's event log for the camera they name.
 */
public class BlankNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent main = new Intent(this, MainActivity.class);
        main.putExtra("com.jalbebex.deviceRegistrationId", getIntent().getStringExtra("com.jalbebex.deviceRegistrationId"));
        main.putExtra("skip_server_syn", true);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }
}
