// Stand-in for android.support.v4.content.WakefulBroadcastReceiver (support library, not served
// here): a plain BroadcastReceiver. startWakefulService just starts the service; no wake lock is
// taken, so completeWakefulIntent has nothing to release.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    public WakefulBroadcastReceiver() {
    }

    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }

    /** Returns true for any intent handed back by the service (no wake lock is kept). */
    public static boolean completeWakefulIntent(Intent intent) {
        return intent != null;
    }
}
