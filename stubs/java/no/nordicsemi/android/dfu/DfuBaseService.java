// Stand-in for no.nordicsemi.android.dfu.DfuBaseService (Nordic's firmware update over Bluetooth
// LE, not to be had here): an IntentService whose work only logs the request; subclasses name the
// activity a notification would open.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class DfuBaseService extends IntentService {

    private static final String TAG = "DfuBaseService";

    public DfuBaseService() {
        super(TAG);
    }

    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Firmware update requested, not performed: " + intent
                + " (notification target " + getNotificationTarget().getName() + ")");
    }
}
