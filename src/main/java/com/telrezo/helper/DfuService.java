package com.telrezo.helper;

import android.app.Activity;

import com.telrezo.ui.DfuNotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Subclass exists only to name the notification's target activity; the update work is inherited
 * from DfuBaseService.
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Tapping the notification opens DfuNotificationActivity, which closes itself right away.
        return DfuNotificationActivity.class;
    }
}
