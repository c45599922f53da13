/*
 * Robolectric tests of the Api singleton under PhoneApplication. Device profiles come either from
 * the server or from a cache, and a rejected key falls back to the cache and posts a sticky
 * ServerEvent. Notification history is saved and listed, and it is cleared together with the
 * posted system notifications, while a device refresh leaves both alone. Sign-in through the REST
 * client must keep the password out of Retrofit's log.
 */
package base.hubble;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import base.hubble.database.DeviceProfile;
import base.hubble.meapi.Device;
import base.hubble.subscriptions.ServerEvent;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list through Retrofit (from the server and from the cache) and the notification history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class ApiTest {
    /**
     * The key that the seeded data accepts; signing in as demo returns this same key.
     */
    private static final String KEY = "demo-api-key-0001";

    private static List<String> names(List<DeviceProfile> devices) {
        List<String> out = new ArrayList<>();
        for (DeviceProfile d : devices) out.add(d.getName());
        return out;
    }

    @Test
    public void deviceProfilesFromTheServerAreCachedAndABadTokenKeepsTheCache() throws Exception {
        Api api = Api.getInstance();
        // The five seeded names in the order the server returns them; the first belongs to the
        // camera renamed below.
        List<String> seeded = Arrays.asList("Living Room", "Nursery", "Garage", "Hallway", "Porch");
        assertEquals(seeded, names(api.getDeviceProfiles(KEY, false)));
        Device.changeCameraName(KEY, "01093148A9D2000A01E4A31957", "Lounge");
        // true reads the cache, which still holds the names from before the rename; the call with
        // false below fetches again and sees Lounge.
        assertEquals(seeded, names(api.getDeviceProfiles(KEY, true)));
        assertEquals("Lounge", api.getDeviceProfiles(KEY, false).get(0).getName());

        // A rejected key still yields the five cached profiles, and the failure reaches EventBus
        // as a sticky event with code 401.
        assertEquals(5, api.getDeviceProfiles("bad-key", false).size());
        assertEquals(401, EventBus.getDefault().getStickyEvent(ServerEvent.class).getEventCode());
    }

    @Test
    public void notificationHistoryIsSavedListedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        Api api = Api.getInstance();
        Intent push = new Intent().putExtra("mac", "48A9D2000A01").putExtra("cameraname", "Living Room");
        // The second push has no cameraname and does not appear in the history. Only one line is
        // listed: the camera name in bold, a dash, then the message.
        api.saveNotification(new HubbleNotification(context, push), "Motion detected");
        api.saveNotification(new HubbleNotification(context, new Intent().putExtra("mac", "48A9D2000A01")), "Sound detected");
        assertEquals(Arrays.asList("<b>Living Room</b> - Motion detected"), api.getAllNotifications());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting a system notification lets the test check that deleteAllNotifications also
        // empties the NotificationManager.
        manager.notify(1, new Notification());
        api.deleteAllNotifications();
        assertTrue(api.getAllNotifications().isEmpty());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aDeviceListRefreshKeepsTheNotifications() {
        Context context = RuntimeEnvironment.getApplication();
        Api api = Api.getInstance();
        api.saveNotification(new HubbleNotification(context, new Intent().putExtra("cameraname", "Nursery")), "Motion detected");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        // A device fetch must leave both the stored history and the posted notification in place:
        // one of each afterwards.
        assertEquals(5, api.getDeviceProfiles(KEY, false).size());
        assertEquals(Arrays.asList("<b>Nursery</b> - Motion detected"), api.getAllNotifications());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void signInThroughTheRestClientKeepsThePasswordOutOfTheUrlAndTheLog() {
        IHubbleRestApi rest = Api.getInstance().getService();
        // Sign-in as demo must return KEY; the token route below is checked against the same key.
        assertEquals(KEY, rest.login("demo", "demo1234").getData().getApiKey());
        // Parsed from JSON into the request body the token route takes, carrying the same login
        // and password.
        Models.GetAuthenticationToken json = new Gson().fromJson("{\"login\":\"demo\",\"password\":\"demo1234\"}",
                Models.GetAuthenticationToken.class);
        assertEquals(KEY, rest.getAuthenticationToken(json).getData().getApiKey());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Retrofit")) {
            // No Retrofit log line may contain the password. The request line starting with --->
            // HTTP, which carries the URL, must not mention a password field at all.
            assertFalse(item.msg, item.msg.contains("demo1234") || item.msg.startsWith("---> HTTP") && item.msg.contains("password"));
        }
    }
}
