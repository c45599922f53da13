// Part of the start's host (plays the phone): the app's own Application class, run after the
// phone has started the server and camera stand-ins on 127.0.0.1 and pointed the app's settings
// at them, as a user would have set them (the cameras' port too), with a camera in setup mode in
// range of the phone's Wi-Fi (PhoneWifi). No app logic lives here.
package standin.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import standin.camera.CameraStandIn;
import standin.server.HubbleServer;

public class PhoneApplication extends HubbleApplication {

    public static HubbleServer server;
    public static CameraStandIn camera;

    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        forgetEarlierRun();
        int serverPort = 0;
        int cameraPort = 0;
        if (server != null) {
            serverPort = server.getPort();
            cameraPort = camera.getPort();
            server.stop();
            camera.stop();
        }
        server = HubbleServer.start(serverPort);
        camera = CameraStandIn.start(cameraPort);
        server.setAllCameraAddresses("127.0.0.1", camera.getPort());
        SecureConfig settings = SecureConfig.getInstance(this);
        settings.putString("string_ServerUrl", server.url());
        settings.putString("string_P2pServerUrl", server.url());
        settings.putString("string_RelayServerUrl", server.url());
        settings.putString("string_StatusServerUrl", server.url());
        settings.putString("string_DevicePort", String.valueOf(camera.getPort()));
        ShadowWifiManager wifi = Shadow.extract(getSystemService(WIFI_SERVICE));
        wifi.setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                "CameraHD-" + camera.macAddress(), "00:11:22:33:aa:bb", "[ESS]", -40, 2412)));
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { open.add(activity); }
            @Override public void onActivityDestroyed(Activity activity) { open.remove(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    /**
     * The run's end is its process's end: its screens leave the window manager, so nothing that a
     * thread of this run still posts is laid out in the next run.
     */
    @Override
    public void onTerminate() {
        for (Activity activity : open) {
            View screen = activity.getWindow().peekDecorView();
            if (screen != null && screen.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(screen);
            }
        }
        super.onTerminate();
    }

    /** A new run of the app is a new process: no event subscriber of an earlier run is left. */
    private static void forgetEarlierRun() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
