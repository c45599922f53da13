/*
 * Turns incoming push messages into Android notifications and in-app broadcasts. onHandleIntent
 * runs on the IntentService worker thread and loads config, API key and device list through
 * initializeVariables. handleMessage then routes GCM data messages by kind: logout, camera
 * removal, SD-card status, device events or plain info text. Device events must pass an account
 * check and the time throttle in shouldShowMessage; they are then stored through Api and shown as
 * motion, event or server notifications. The fields settings, mNotificationManager, apiKey,
 * eventMessages and bitmapURL are filled early in a call and read by later helpers, so
 * initializeVariables must run before any sender.
 */
package com.jalbebex.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import base.hubble.Api;
import base.hubble.HubbleNotification;
import base.hubble.meapi.Device;
import base.hubble.meapi.device.GetTimelineEventsResponse;
import base.hubble.subscriptions.ServerEvent;

import com.syvalia.StartActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.inanny.camera.R;
import com.nxcomm.syvalia.ui.Global;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GcmIntentService extends IntentService {

    /**
     * Used both as the broadcast action and as the extra key that carries the device registration
     * id; listeners must read the extra under this same string.
     */
    public static final String REFRESH_EVENTS_BROADCAST = "com.jalbebex.refreshEventList";
    /**
     * Fixed notification ids. Posting again with the same id replaces the earlier notification, so
     * every simple, URL and subscription notification shares one slot under SERVER_NOTIFICATION.
     */
    private static final int SERVER_NOTIFICATION = 3;
    private static final int EVENT_NOTIFICATION = 4;
    private static final int IMAGE_NOTIFICATION = 5;
    private static final int SIMPLE_NOTIFICATION = 2;
    /**
     * Alert values of SD-card pushes. handleSDCardEventPushNotification compares them
     * case-insensitively with getAlertVal().
     */
    private static final String SDCARD_EVENT_INSERTED= "200";
    private static final String SDCARD_EVENT_REMOVED="201";
    private static final String SDCARD_EVENT_STORAGE_FULL="203";
    private static final String SDCARD_EVENT_TEN_PERCENT_STORAGE_LEFT="202";
    private static final String TAG = "GcmIntentService";




    /**
     * Set by initializeVariables and set again in handleMessage. Every sender calls notify on it,
     * so it must be set before any of them runs.
     */
    private NotificationManager mNotificationManager;

    SecureConfig settings;

    /**
     * Holds every stored notification text, reloaded from Api right after the current event is
     * saved. sendEventNotification reads its size and entries, so handleValidMessage must fill it
     * first.
     */
    private List<String> eventMessages;
    GetTimelineEventsResponse timelineResponse;

    /**
     * Image of the newest timeline event for the current motion alert. sendMotionNotification
     * assigns it only when the lookup returns an image, and createMotionEventNotification reads
     * it.
     */
    private String bitmapURL;
    private String apiKey;

    public GcmIntentService() {
        super("GcmIntentService-Service");

    }

    /**
     * Three cases are handled: GCM data messages, server subscription intents, and the dismiss
     * intent that createOnDismissedIntent sends back through GcmBroadcastReceiver. Whatever the
     * case, the wakeful intent is completed at the end.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you
            // received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) { // has effect of
                // unparcelling
                // Bundle

                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.d(TAG, "Handling GCM Notification");
                    initializeVariables();
                    handleMessage(intent);
                } else if (extras.containsKey("subscription_name")) {
                    Log.d(TAG, "Sending server notification");
                    initializeVariables();
                    sendServerNotification(intent, new HubbleNotification(this, intent));
                } else if (extras.containsKey("com.jalbebex.onNotificationDismiss")) {
                    // Sent when an event notification is swiped away. Clearing the stored list
                    // means the next event notification starts again from a single entry instead
                    // of the inbox view.
                    Log.d(TAG, "Notification Dismissed");
                    Api.getInstance().deleteAllNotifications();
                }
            }
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Loads shared state for the sender methods. DeviceSingleton is initialised only when an API
     * key exists; handleMessage checks apiKey again and drops every message without one.
     */
    private void initializeVariables() {

        settings = HubbleApplication.AppConfig;
        Context mContext = getApplicationContext();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        apiKey = Global.getApiKey(mContext);
        if (apiKey!=null) {
            DeviceSingleton.INSTANCE.init(apiKey, mContext);
        }
    }

    /* Dispatches the incoming message according to the kind of notification it carries.
     */
    private void handleMessage(Intent intent){
        // Checks run in a fixed order: subscription, logout, camera removal and SD card are tested
        // before isValid. A message matching an earlier kind never reaches the account check or
        // the throttle.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        HubbleNotification notification = new HubbleNotification(this, intent);

        if(apiKey != null) {
            if (notification.isSubscriptionNotification()) {
                sendServerNotification(intent, notification);
            } else if(notification.isLogoutNotification()) {
                // The flag absorbs exactly one logout push: when set, it is cleared and no
                // unauthorized event is posted. When unset, a sticky ServerEvent is posted so
                // subscribers that register later still receive it.
                if(settings.getBoolean("is_app_change_pwd", false)) {
                    settings.putBoolean("is_app_change_pwd", false);
                }
                else {
                    EventBus.getDefault().postSticky(new ServerEvent(ServerEvent.UNAUTHORIZED_REQUEST));
                }
            } else if(notification.isRemoveCameraNotification()) {
                handleCameraRemovedMessage(notification);
            }
            else if(notification.isSDCardNotification()){
                handleSDCardEventPushNotification(notification);
            }


            else if (notification.isValid() ) {
                // Valid device events are dropped silently when the camera is in neither the
                // registration-id nor the name lookup of DeviceSingleton.
                if (isCameraAvailableInAccount(notification.getDeviceRegistrationId(), notification.getDeviceName())) {
                    handleValidMessage(intent, notification);
                }
            } else if (notification.getEventType() == HubbleNotification.ALERT_TYPE_INFO || notification.getEventType() == HubbleNotification.ALERT_TYPE_SERVER_INFO) {
                sendSimpleMessage(notification);
            }
        }
    }

    /**
     * Puts a localized text with the camera name into the notification and shows it as a simple
     * message. An alert value matching none of the four codes posts nothing.
     */
    private void handleSDCardEventPushNotification(HubbleNotification notification) {
        if(notification.getAlertVal().equalsIgnoreCase(SDCARD_EVENT_REMOVED)){
            notification.setMessage(String.format(getString(R.string.sdcard_removed_on_camera), notification.getDeviceName()));
            sendSimpleMessage(notification);
        }
        else if(notification.getAlertVal().equalsIgnoreCase(SDCARD_EVENT_INSERTED)){
            notification.setMessage(String.format(getString(R.string.sdcard_inserted_on_camera), notification.getDeviceName()));
            sendSimpleMessage(notification);
        }
        else if(notification.getAlertVal().equalsIgnoreCase(SDCARD_EVENT_STORAGE_FULL)){
            notification.setMessage(String.format(getString(R.string.sdcard_is_full_on_camera), notification.getDeviceName()));
            sendSimpleMessage(notification);
        }
        else if(notification.getAlertVal().equalsIgnoreCase(SDCARD_EVENT_TEN_PERCENT_STORAGE_LEFT)){
            notification.setMessage(String.format(getString(R.string.sdcard_is_nearly_full_on_camera), notification.getDeviceName()));
            sendSimpleMessage(notification);
        }
    }

    /**
     * Gives true only when all three conditions hold: notifications are enabled, the configured
     * minutes have passed since the last shown notification, and any do-not-disturb end time is
     * already past. Example: last shown at 10:00:00 with a 1 minute gap means messages before
     * 10:01:00 are skipped.
     */
    private boolean shouldShowMessage() {
        boolean show = false;
        // With no stored time the default is one second ago. With the default one-minute gap, now
        // is not yet after that time plus a minute, so the first message is skipped;
        // handleValidMessage then stores the time.
        long lastLoginMillis = settings.getLong("com.jalbebex.lastNotificationTime", DateTime.now().getMillis() - 1000);
        int minutesBetweenNotifications = settings.getInt("com.jalbebex.minutesBetweenNotifications", 1);
        boolean shouldShowNotifications = settings.getBoolean("com.jalbebex.shouldHaveNotifications", true);
        boolean isDoNotDisturb = settings.getBoolean("is_do_not_disturb_enable", false);
        // Yesterday is the default end time, so when do-not-disturb is off the end-time condition
        // is already met.
        long doNotDisturbRemaining = DateTime.now().minusDays(1).getMillis();

        if (isDoNotDisturb) {
            try {
                // The stored value is the time in epoch milliseconds when do-not-disturb ends.
                // Notifications stay hidden until now passes it.
                doNotDisturbRemaining = settings.getLong("do_not_disturb_remaining_time", DateTime.now().getMillis());
            } catch (Exception e) {
                // reset the stored value to now if it can't be read
                settings.putLong("do_not_disturb_remaining_time", DateTime.now().getMillis());
                doNotDisturbRemaining = settings.getLong("do_not_disturb_remaining_time", DateTime.now().getMillis());
            }
        }

        DateTime lastLogin = new DateTime(lastLoginMillis);
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSS");
        Log.d(TAG, ">>> last notification = " + dtf.print(lastLogin) + " > now = " + dtf.print(DateTime.now()));
        if (shouldShowNotifications && DateTime.now().isAfter(lastLogin.plusMinutes(minutesBetweenNotifications))
                && (!isDoNotDisturb || DateTime.now().isAfter(new DateTime(doNotDisturbRemaining)))) {
            show = true;
        }
        return show;
    }

    /**
     * The refresh broadcast is sent before the throttle check, so open event lists update even
     * when no notification is shown.
     */
    private void handleValidMessage(Intent intent, HubbleNotification hubbleNotification) {

        Intent mIntent = new Intent(REFRESH_EVENTS_BROADCAST);
        mIntent.putExtra(REFRESH_EVENTS_BROADCAST,hubbleNotification.getDeviceRegistrationId());
        sendBroadcast(mIntent);
        Log.i(TAG, "Send broadcast "+"REFRESH_EVENTS_BROADCAST");


        boolean showMessage = shouldShowMessage();


        if (showMessage) {
            int eventType = hubbleNotification.getEventType();
            Log.d(TAG, "send notification ... type: " + hubbleNotification.getEventType());
            // Saved before the list is reloaded, so eventMessages already holds this event when
            // sendEventNotification counts and lists it.
            Api.getInstance().saveNotification(hubbleNotification, getNotificationContentText(hubbleNotification));
            eventMessages = Api.getInstance().getAllNotifications();

            if (eventType == HubbleNotification.ALERT_TYPE_INFO || eventType == HubbleNotification.ALERT_TYPE_SERVER_INFO) {
                sendServerNotification(intent, hubbleNotification);
            } else if (eventType == HubbleNotification.ALERT_TYPE_MOTION_ON) {
                sendMotionNotification(hubbleNotification);
            } else if (eventType == HubbleNotification.ALERT_TYPE_SENSOR_PAIRED_EVENT) {
                // Sensor pairing results only go to the UI as broadcasts, with the alert value as
                // the registration id; no notification is posted for them.
                Intent sensorPairedIntent = new Intent("com.jalbebex.ui.ACTION_SENSOR_PAIRED_EVENT");
                sensorPairedIntent.putExtra("device_registration_id", hubbleNotification.getAlertVal());
                sendBroadcast(sensorPairedIntent);
            } else if (eventType == HubbleNotification.ALERT_TYPE_SENSOR_NOT_PAIRED_EVENT) {
                Intent sensorPairedIntent = new Intent("com.jalbebex.ui.ACTION_SENSOR_NOT_PAIRED_EVENT");
                sensorPairedIntent.putExtra("device_registration_id", hubbleNotification.getAlertVal());
                sendBroadcast(sensorPairedIntent);
            } else {
                sendEventNotification(hubbleNotification);
            }
        } else {
            Log.d(TAG, "skip notification");
        }

        // The timestamp moves only when a notification was shown, or when none was stored yet.
        // Skipped messages therefore do not push the throttle window further out.
        if (showMessage || !settings.check("com.jalbebex.lastNotificationTime")) {
            settings.putLong("com.jalbebex.lastNotificationTime", DateTime.now().getMillis());
        }
    }

    /**
     * Sends two broadcasts: one so the camera list reloads, and one carrying the removed device's
     * registration id.
     */
    private void handleCameraRemovedMessage(HubbleNotification hubbleNotification) {
        if (hubbleNotification != null) {
            Log.i(TAG,"Device "+hubbleNotification.getDeviceName()+" has been removed");
            Intent mIntent = new Intent("broadcast_camera_list");
            sendBroadcast(mIntent);
            Intent removalIntent = new Intent("broadcast_notify_device_removal");
            removalIntent.putExtra("regId",hubbleNotification.getDeviceRegistrationId());
            sendBroadcast(removalIntent);
        }
    }


    // Put the GCM message into a notification and post it.
    private void sendSimpleMessage(HubbleNotification hubbleNotification) {
        if (hubbleNotification != null) {
            int icon = R.drawable.ic_stat_notification;
            String eventTitle = getString(R.string.app_brand_application_name);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setAutoCancel(true)
                    .setSmallIcon(icon)
                    .setContentTitle(eventTitle)
                    .setColor(getResources().getColor(R.color.app_theme_color))
                    .setContentText(hubbleNotification.getMessage());
            String myUrl = hubbleNotification.getServerUrl();
            if (myUrl != null) {
                handleUrlNotification(hubbleNotification, myUrl, mBuilder);
            } else {
                Intent notificationIntent = new Intent(this, StartActivity.class);
                notificationIntent.putExtra("COME_FROM","COME_FROM_GCM");
                // Request code 1003 keeps this PendingIntent apart from the ones with code 1000
                // built for URL and subscription notifications.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 1003, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                mNotificationManager.notify(SERVER_NOTIFICATION, mBuilder.build());
            }
        }
    }

    // Put the GCM message into a notification and post it.
    private void sendServerNotification(Intent intent, HubbleNotification hubbleNotification) {
        int icon = R.drawable.ic_stat_notification;
        String myUrl = hubbleNotification.getMessage();
        if (myUrl == null) {
            myUrl = "http://home-portal.example";
        }

        String message = SubscriptionNotificationActivity.translateNotification(this, hubbleNotification);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle(getString(R.string.app_brand_application_name))
                        .setContentText(message);

        // A subscription name sends the tap to SubscriptionNotificationActivity with all original
        // extras; otherwise the tap opens the URL.
        if (hubbleNotification.getSubscriptionName() != null) {
            startSubscriptionNotificationActivity(intent, mBuilder);
        } else {
            handleUrlNotification(hubbleNotification, myUrl, mBuilder);
        }
    }

    /**
     * Wrapping the VIEW intent in a chooser lets the user pick the app that opens the URL. The
     * device registration id travels as an extra.
     */
    private void handleUrlNotification(HubbleNotification hubbleNotification, String myUrl, NotificationCompat.Builder mBuilder) {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
        notificationIntent.setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        notificationIntent.putExtra("string_DeviceMac", hubbleNotification.getDeviceRegistrationId());
        final String select = getResources().getString(R.string.select);
        Intent chooser = Intent.createChooser(notificationIntent, select);

        // PendingIntents match on request code plus intent contents. With FLAG_UPDATE_CURRENT, a
        // matching earlier one gets the new extras instead of keeping stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, chooser,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(SERVER_NOTIFICATION, mBuilder.build());
    }

    private void startSubscriptionNotificationActivity(Intent intent, NotificationCompat.Builder mBuilder) {
        Intent notificationIntent = new Intent(this, SubscriptionNotificationActivity.class);
        // All push extras are copied, so the activity can rebuild the notification from the same
        // keys that HubbleNotification reads.
        notificationIntent.putExtras(intent.getExtras());

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(SERVER_NOTIFICATION, mBuilder.build());
    }

    /**
     * Opens MotionEventInteractionActivity on tap. Before building the notification it fetches the
     * matching timeline event synchronously to find a snapshot URL.
     */
    private void sendMotionNotification(HubbleNotification hubbleNotification) {
        Intent notificationIntent = new Intent(this, MotionEventInteractionActivity.class);
        notificationIntent.putExtra("string_DeviceMac", hubbleNotification.getDeviceRegistrationId());
        notificationIntent.putExtra("string_EventCode", hubbleNotification.getEventCode());
        notificationIntent.putExtra("string_CameraName", hubbleNotification.getDeviceName());
        notificationIntent.putExtra("come_from", "come_from_gcm");

        try {
            // A failed lookup or a non-OK status leaves the intent without an image URL. The
            // exception is only printed, so the notification is still sent.
            timelineResponse = Device.getTimelineEvents(apiKey, hubbleNotification.getDeviceRegistrationId(), null, hubbleNotification.getEventCode(), "4", 0, -1);
            // Both array lengths are checked before indexing the first event's first data entry,
            // so an empty timeline cannot throw here.
            if (timelineResponse != null && timelineResponse.getStatus() == HttpURLConnection.HTTP_OK && timelineResponse.getEvents().length > 0 &&
                    timelineResponse.getEvents()[0].getData().length > 0) {
                bitmapURL = timelineResponse.getEvents()[0].getData()[0].getImage();
                notificationIntent.putExtra("string_imageUrl",bitmapURL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent motionPendingIntent = PendingIntent.getActivity(this, 1004, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            Notification notification = createMotionEventNotification(hubbleNotification,motionPendingIntent);

            // Sound is added from the preference alone. Unlike sendEventNotification, sound here
            // is not limited by an ongoing call.
            if (checkPreference("bool_notify_by_sound")) {
                notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
            }
            if(checkPreference("bool_notify_by_vibrate")) {
                // During a call, vibration happens only if the on-call preference is set; the
                // device then vibrates directly for 500 ms as well as through the notification
                // defaults.
                boolean isOnCall = checkIfPersonIsOnACall();
                if(isOnCall && checkPreference("bool_notify_on_call")) {
                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                    notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                }
                 else if(!isOnCall){
                    notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                }
            }
            mNotificationManager.notify(IMAGE_NOTIFICATION, notification);
        } catch (Exception e) {
        }
    }

    /**
     * Only MODE_IN_CALL counts as a call; other audio modes such as MODE_IN_COMMUNICATION give
     * false.
     */
    private boolean checkIfPersonIsOnACall(){
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Gives false for a blank name or missing settings; otherwise it reads the boolean setting.
     */
    private boolean checkPreference(String sharedPreferenceName) {
        boolean checkValue = false;

        if (sharedPreferenceName == null || sharedPreferenceName.trim().isEmpty() || settings == null) {
            return checkValue;
        }

        // Both literal comparisons evaluate to false, so a preference that was never stored reads
        // as false.
        checkValue = ("inanny".equals("hubble") || "inanny".equals("hubblenew")) ;
        checkValue = settings.getBoolean(sharedPreferenceName, checkValue);
        return checkValue;
    }


    // Put the GCM message into a notification and post it.
    private void sendEventNotification(HubbleNotification hubbleNotification) {
        int eventType = hubbleNotification.getEventType();
        String registrationId = hubbleNotification.getDeviceRegistrationId();
        Intent notificationIntent = new Intent(this, BlankNotificationActivity.class);
        notificationIntent.putExtra("com.jalbebex.deviceRegistrationId",
                registrationId);
        notificationIntent.putExtra("event_type", eventType);
        notificationIntent.putExtra("event_size", eventMessages.size());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // Adding the event type to the request code gives each event type its own PendingIntent.
        // Example: type 3 uses code 1003.
        pendingIntent = PendingIntent.getActivity(this, 1000 + eventType,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_notification).setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(R.color.app_theme_color))
                .setDeleteIntent(createOnDismissedIntent(getApplicationContext(), EVENT_NOTIFICATION));

        // With exactly one stored message the notification shows the device name and the event
        // text. With more, it switches to the inbox layout listing every stored message.
        if(eventMessages.size()==1 || ("" + eventMessages.size()).trim().isEmpty()) {
            builder.setAutoCancel(true)
                    .setContentTitle(hubbleNotification.getDeviceName())
                    .setContentText(getNotificationContentText(hubbleNotification))
                    .setGroupSummary(true);

        } else {
            // Moves events into the big view
            String notificationTitle = String.format( getString(R.string.blank_new_events), eventMessages.size());
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(notificationTitle);
            for (String messageString : eventMessages) {
                // Stored texts may contain HTML markup, so each line is rendered through
                // Html.fromHtml.
                inboxStyle.addLine(Html.fromHtml(messageString));
            }
            builder.setContentTitle(String.format(notificationTitle, eventMessages.size()))
                    .setContentText(settings.getString("string_PortalUsrId", getString(R.string.app_brand_application_name)))
                    .setStyle(inboxStyle)
                    .setGroupSummary(true);
        }
        builder.setGroup(getString(R.string.app_brand));
        try {
            Notification notification = builder.build();
            // Sound and vibration both follow the same rule: with no call ongoing, the preference
            // alone decides; during a call, bool_notify_on_call must also be set.
            if (checkPreference("bool_notify_by_sound")) {
                boolean isOnCall = checkIfPersonIsOnACall();
                if(isOnCall && checkPreference("bool_notify_on_call")) {
                    notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
                }
                else if(!isOnCall){
                notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
            }
            }
            if(checkPreference("bool_notify_by_vibrate")) {
                boolean isOnCall = checkIfPersonIsOnACall();
                if(isOnCall && checkPreference("bool_notify_on_call")) {
                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                    notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                }
                else if(!isOnCall){
                    notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                }
            }

            // Exceptions from building or posting are swallowed, so the wearable notification
            // below is still sent.
            mNotificationManager.notify(EVENT_NOTIFICATION, notification);
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendWearableEventNotification(hubbleNotification, pendingIntent);
        }
    }

    /**
     * Uses a per-device id, so each camera keeps its own wearable notification next to the grouped
     * EVENT_NOTIFICATION.
     */
    private void sendWearableEventNotification(HubbleNotification hubbleNotification, PendingIntent pendingIntent) {
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notification).setAutoCancel(true)
                .setContentTitle(hubbleNotification.getDeviceName())
                .setContentText(getNotificationContentText(hubbleNotification))
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(R.color.app_theme_color))
                .setGroup(getString(R.string.app_brand))
                .setDeleteIntent(createOnDismissedIntent(getApplicationContext(), EVENT_NOTIFICATION))
                .build();


        String devRegistrationId = hubbleNotification.getDeviceRegistrationId();
        String notifId = "123456789";
        if (devRegistrationId != null) {
            // Non-digits are stripped and the last five digits form the id. Example: "AB12-345678"
            // becomes "12345678", then "45678", giving id 45678; the fallback string gives 56789.
            notifId = hubbleNotification.getDeviceRegistrationId().replaceAll("\\D+", "");
        }

        notifId = notifId.substring(notifId.length() - 5);
        mNotificationManager.notify(Integer.valueOf(notifId), notification);
    }

    /**
     * The dismiss id is used both as the extra value and as the request code, so each notification
     * id gets its own broadcast PendingIntent.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, GcmBroadcastReceiver.class);
        intent.putExtra("com.jalbebex.onNotificationDismiss", notificationId);

        return PendingIntent.getBroadcast(
                context.getApplicationContext(),
                notificationId,
                intent,
                0);
    }
    /**
     * Builds the motion notification. When bitmapURL is set, the image is downloaded here and
     * shown as a big picture, with a wearable hint to show only the background.
     */
    private Notification createMotionEventNotification(HubbleNotification notification, PendingIntent intent){

        String eventTitle = notification.getDeviceName();
        String contentText = getNotificationContentText(notification);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setTicker(contentText + " on " + eventTitle);
        if (bitmapURL != null) {
            Bitmap bitmap;


           // Network download on the service worker thread. A failed download gives a null bitmap,
           // and the big-picture style is still set.
           bitmap = getBitmapFromURL(bitmapURL);
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(eventTitle)
                    .setSummaryText(contentText))
                    .extend(new NotificationCompat.WearableExtender().setHintShowBackgroundOnly(true));
        }
        builder.setContentTitle(eventTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(intent);
        return builder.build();
    }

    /**
     * The stream cannot be read twice, so the image is fetched over two connections. The first
     * pass decodes only the bounds to pick a sample size; the second decodes the scaled bitmap.
     * Any IOException gives null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, o);
            input.close();
            o.inSampleSize = calculateInSampleSize(o, 200);
            connection.disconnect();

            connection = (HttpURLConnection) url.openConnection();
            input = connection.getInputStream();

            o.inJustDecodeBounds = false;
            Bitmap myBitmap = BitmapFactory.decodeStream(input, null, o);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Doubles the sample size until the scaled height is no more than reqHeight. Example: height
     * 900 with 200 gives 900, 450, 225, then 112 at size 8, so 8 is returned. Only the height is
     * considered.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqHeight) {
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight) {
            while ((height / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    /**
     * Maps an event type to localized text, falling back to the generic alert string for unknown
     * types. Several battery types share one string, and both info types share another.
     */
    public String getEventTypeStringFromCode(int event_type) {
        String event = getString(R.string.alert);
        if (event_type == HubbleNotification.ALERT_TYPE_SOUND)
            event = getString(R.string.sound_detected);
        else if (event_type == HubbleNotification.ALERT_TYPE_TEMP_HI)
            event = getString(R.string.temperature_to_high);
        else if (event_type == HubbleNotification.ALERT_TYPE_TEMP_LO)
            event = getString(R.string.temperature_to_low);
        else if (event_type == HubbleNotification.ALERT_TYPE_MOTION_ON)
            event = getString(R.string.motion_detected);
        else if (event_type == HubbleNotification.ALERT_TYPE_SENSOR_MOTION_DETECTION)
            event = getString(R.string.sensor_motion_detected);
        else if (event_type == HubbleNotification.ALERT_TYPE_SENSOR_PRESENCE_DETECTION)
            event = getString(R.string.sensor_presence_detected);
        else if(event_type == HubbleNotification.ALERT_TYPE_SENSOR_LEFT_DETECTION)
            event = getString(R.string.sensor_left_detected);
        else if (event_type == HubbleNotification.ALERT_TYPE_SENSOR_PAIRED_EVENT)
            event = getString(R.string.sensor_paired_event);
        else if (event_type == HubbleNotification.ALERT_TYPE_INFO)
            event = getString(R.string.info);
        else if (event_type == HubbleNotification.ALERT_TYPE_SERVER_INFO)
            event = getString(R.string.info);
        else if (event_type == HubbleNotification.ALERT_TYPE_SENSOR_BATTERY)
            event = getString(R.string.battery);
        else if (event_type == HubbleNotification.ALERT_TYPE_SENSOR_OPEN)
            event = getString(R.string.open_door);
        else if (event_type == HubbleNotification.ALERT_TYPE_SENSOR_CLOSE)
            event = getString(R.string.close_door);
        else if (event_type == HubbleNotification.ALERT_TYPE_MTAG_BATTERY)
            event = getString(R.string.battery);
        else if( event_type == HubbleNotification.ALERT_TYPE_CAMERA_LOW_BATTERY)
            event = getString(R.string.battery);
        else if(event_type == HubbleNotification.ALERT_TYPE_BABY_SMILE_DETECTION)
            event = getString(R.string.baby_smile_detection);
        else if(event_type == HubbleNotification.ALERT_TYPE_BABY_SLEEPING_CARE)
            event = getString(R.string.baby_sleeping_care);

        return event;
    }


    /**
     * A match on either registration id or name is enough. Any exception from the lookups leaves
     * the result false, so the event is not shown.
     */
    private boolean isCameraAvailableInAccount(String regId, String devName) {

        boolean isCameraAvailableInAccount = false;
        try {
            boolean isAvailableRegId = false;
            boolean isAvailableName = false;
            if(DeviceSingleton.INSTANCE.getDeviceByRegId(regId)!=null){
                isAvailableRegId = true;
            }
            if(DeviceSingleton.INSTANCE.getDeviceByName(devName)!=null){
                isAvailableName = true;
            }
            // a match by either registration id or name is enough
            if(isAvailableRegId || isAvailableName){
                isCameraAvailableInAccount = true;
            }else{
                isCameraAvailableInAccount = false;
            }
        } catch (Exception e) {
        }
        Log.d(TAG, "Checking isCameraAvailableInAccount: regId " + regId + ", name " + devName + ", isInAccount? " + isCameraAvailableInAccount);
        return isCameraAvailableInAccount;
    }

    /**
     * For BLE alert events the type string holds a format placeholder that is filled with the tag
     * name. Other types return the plain string.
     */
    private String getNotificationContentText(HubbleNotification hubbleNotification) {
        String eventString = getEventTypeStringFromCode(hubbleNotification.getEventType());
        if (HubbleNotification.isBleAlertEvent(hubbleNotification.getEventType())) {
            eventString = String.format(eventString, hubbleNotification.getTagName());
        }

        return eventString;
    }
}
