/*
 * Finishes as soon as it is created, so launching it, for example from a notification, shows no
 * screen.
 */
package com.telrezo.ui;

import android.app.Activity;
import android.os.Bundle;

public class DfuNotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
