package impl.hubble;

import android.content.Context;

import com.jalbebex.devicecommunication.Device;
import com.jalbebex.helpers.AsyncPackage;

/**
 * Tells whether a camera answers on the phone's local network, by the camera's own probe.
 */
public class CameraAvailabilityManager {

    private static final CameraAvailabilityManager sInstance = new CameraAvailabilityManager();

    public static CameraAvailabilityManager getInstance() {
        return sInstance;
    }

    /**
     * Probes the camera again and blocks until it answers or gives up; the result is also kept by
     * the device. Call it off the main thread.
     */
    public boolean isCameraInSameNetwork(Context context, Device device) {
        if (device == null) {
            return false;
        }
        device.checkIfAvailableLocally(true);
        return device.isAvailableLocally();
    }

    /** The same probe in the background; read the result later from the device. */
    public void isCameraInSameNetworkAsync(final Context context, final Device device) {
        if (device == null) {
            return;
        }
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                isCameraInSameNetwork(context, device);
            }
        });
    }
}
