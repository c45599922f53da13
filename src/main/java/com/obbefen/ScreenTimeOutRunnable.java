package com.obbefen;

import android.app.Activity;

/**
 * Waits while the screen is untouched, then runs the action on the UI thread unless cancelled.
 * Run it on its own thread; interrupting that thread after setCancel(true) ends the wait.
 */
public class ScreenTimeOutRunnable implements Runnable {
    private static final long TIMEOUT = 10000;

    private final Activity activity;
    private final Runnable action;
    private volatile boolean cancel;

    public ScreenTimeOutRunnable(Activity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(TIMEOUT);
        } catch (InterruptedException e) {
            return;
        }
        if (!cancel && activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
