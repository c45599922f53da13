package base.hubble;

import android.app.NotificationManager;
import android.content.Context;

import base.hubble.database.DeviceProfile;
import base.hubble.database.Notification;
import base.hubble.devices.SerializableDeviceProfile;
import base.hubble.meapi.PublicDefines;
import base.hubble.subscriptions.ServerEvent;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.jalbebex.SecureConfig;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * This class is the API interface which allow important operations to process
 * for example loading database information such as
 * the device list and notifications, locally or from the Hubble server
 */
public class Api {
    public static boolean IsVtechApp = false;

    private static final String TAG = "base.hubble.Api";

    private SecureConfig settings;

    private RestAdapter mRestAdapter;

    private IHubbleRestApi mHubbleRestService;

    private static Api mInstance;

    private Context mContext;

    /**
     * The server URL is read from settings only here, so a changed "string_ServerUrl" takes effect
     * only after init is called again.
     */
    public Api(Context context, final String userAgentHeader) {

        mContext = context;
        settings = SecureConfig.getInstance(context);


        GsonBuilder builder = new GsonBuilder();
        // Register an adapter that tolerates malformed device schedules
        builder.registerTypeAdapter(Models.DeviceSchedule.class, new DeviceScheduleDeserialize());
        // This replaces Gson's default exclusion of transient and static fields, so final fields
        // are also skipped both when reading and when writing JSON.
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("User-Agent", userAgentHeader);
            }
        };

        // FULL logs the headers and bodies of every call, passing them through HubbleLog before
        // they reach logcat.
        mRestAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new HubbleLog("Retrofit"))
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(getOkHttpClient()))
                .setEndpoint(settings.getString("string_ServerUrl", PublicDefines.SERVER_URL))
                .setConverter(new GsonConverter(builder.create()))
                .build();

        mHubbleRestService = mRestAdapter.create(IHubbleRestApi.class);
    }

    private static OkHttpClient getOkHttpClient() {
        // Uses the default certificate and hostname verification
        return new OkHttpClient();
    }

    /**
     * Init API calls
     * @param context Context to application
     */
    public static void init(Context context, String userAgentHeader) {
        // Each call builds a new adapter and replaces the shared instance; code holding the old
        // instance keeps the old endpoint and user agent.
        mInstance = new Api(context, userAgentHeader);
    }

    /**
     * Get this singleton instance
     *
     * @return The instance of API
     */
    public static Api getInstance() {

        return mInstance;
    }

    public IHubbleRestApi getService() {

        return mHubbleRestService;
    }

    /**
     * Retrieving all device's information
     *
     * @param fromCache True retrieving from local database, False
     *                  retrieving the information from Hubble server
     *                  and updating the local database
     * @return List of all device's information
     */
    public List<DeviceProfile> getDeviceProfiles(String apiKey, boolean fromCache) {

        // List of devices to return
        List<DeviceProfile> devices;

        // Checking whether or not the device list comes from the local database
        if(fromCache) {

            // Getting all device's data from the local database
            devices = new Select().from(DeviceProfile.class).execute();
        }
        else {

            // This path makes a blocking network request and rewrites the local tables, so it must
            // run off the main thread.
            devices = updateDevicesFromServer(apiKey);
        }

        // Returning the device list
        return devices;
    }

    /**
     * Deleting the database which is stored on local device
     * Note that, this action does not affect any video of images stored
     * on SD card
     */
    public void deleteDatabase() {

        // Besides clearing both tables, this also cancels every notification the app has posted.
        deleteAllDevices();
        deleteAllNotifications();
    }

    /**
     * Deleting all the current stored device information
     */
    public void deleteAllDevices() {

        new Delete().from(DeviceProfile.class).execute();
    }

    private List<DeviceProfile> updateDevicesFromServer(String apiKey) {

        // The path carries suppress_response_codes=1, and the status is read from the body below;
        // a network failure still throws out of this method.
        Models.ApiResponse<List<SerializableDeviceProfile>> response = mHubbleRestService.getDeviceProfiles2(apiKey);

        // Checking all parameters values
        if(response != null && response.getData() != null) {

            // Holding the retrieve server device list
            List<SerializableDeviceProfile> serverList = response.getData();

            // Remove all devices from local database
            deleteAllDevices();

            // Devices are already deleted here, so an empty server list leaves an empty table
            // rather than the old cache.
            if(serverList != null && !serverList.isEmpty()) {

                // Go through the device from the server list and add them to the local database
                for(SerializableDeviceProfile deviceData : serverList) {

                    // Create the new device profile
                    DeviceProfile profile = new DeviceProfile(deviceData);

                    // Save the profile to the database
                    profile.save();

                } // End for loop
            }

        } else if (response != null && response.getStatus().equalsIgnoreCase("401")) {

            // The event is sticky, so a subscriber registering later still receives it. The local
            // table is left untouched and the cached list is returned.
            EventBus.getDefault().postSticky(new ServerEvent(ServerEvent.UNAUTHORIZED_REQUEST));
        }

        // Retrieve the device profiles from local database and finally return it
        return new Select().from(DeviceProfile.class).execute();
    }

    /**
     * Saving a notification into local database
     *
     * @param hubbleNotification The notification to save
     * @param eventTypeMessage The message depends on the notification type
     */
    public void saveNotification(HubbleNotification hubbleNotification, String eventTypeMessage) {

        // Getting the device name
        String eventTitle = hubbleNotification.getDeviceName();

        // Checking the device name value, the event title is
        // the same as device name
        if(eventTitle != null) {

            // Preparing the message to show on the notification panel
            String eventMessage = "<b>" + eventTitle + "</b> - " + eventTypeMessage;

            // Store the notification to the database
            new Notification(eventMessage).save();
        }
    }

    /**
     * Delete all current stored notifications from the database
     */
    public void deleteAllNotifications() {

        // Deleting
        new Delete().from(Notification.class).execute();

        // Also clears the notifications posted on the status bar, so the panel matches the emptied
        // table.
        NotificationManager manager  = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null)
            manager.cancelAll();
    }

    /**
     * Retrieving a list of all stored notifications from the database
     *
     * @return A list of notifications
     */
    public List<String> getAllNotifications() {

        // List of notifications to return
        List<String> notificationEvents = new ArrayList<>();

        // Selectting all saved notifications from the database
        List<Notification> notifications = new Select().from(Notification.class).execute();

        // Looping through the notification list and add them to the notification events list
        for (Notification notification: notifications) {

            // Add notification to the list
            notificationEvents.add(notification.getEventMessage());
        }

        // Returning the notification events list
        return notificationEvents;
    }

    /**
     * Returns null for a schedule that is not a JSON object or fails to parse, so one bad schedule
     * does not fail the whole response.
     */
    class DeviceScheduleDeserialize implements JsonDeserializer<Models.DeviceSchedule> {
        @Override
        public Models.DeviceSchedule deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {

            Models.DeviceSchedule sched = null;

            if(json.isJsonObject()) {
                try {
                    // A fresh Gson has no adapter for DeviceSchedule, so this does not re-enter
                    // this deserializer. It also skips the final-field exclusion set in the
                    // constructor.
                    sched = new Gson().fromJson(json, Models.DeviceSchedule.class);
                } catch (Exception e) {
                }

            }
            return sched;
        }
    }

}
