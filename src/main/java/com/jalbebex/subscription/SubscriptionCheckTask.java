/*
 * Runs a one-off background check for users created before legacyDate and looks for cameras that
 * qualify for a free-trial offer. The worker thread fetches user info with the API key, then polls
 * the device singleton for up to a minute until devices appear. It probes each remotely reachable
 * camera and posts a CANDIDATE_CAMERA_ARRIVAL event with the matching devices. A static flag lets
 * only one check run at a time across all instances. Calling setCanceled before the post stops the
 * event from being sent.
 */
package com.jalbebex.subscription;

import android.util.Log;

import base.hubble.database.DeviceProfile;
import base.hubble.meapi.User;
import base.hubble.meapi.user.UserInformation;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.util.CommandUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscriptionCheckTask {

    private static final String TAG = "SubscriptionCheckTask";

    private boolean canceled ;
    private SecureConfig secureConfig = HubbleApplication.AppConfig;
    private String apiKey;
    /**
     * Milliseconds since the epoch; only users whose creation time is strictly earlier than this
     * instant count as legacy.
     */
    private Date legacyDate = new Date(1441929600000l);  // September 11, 2015

    /**
     * Static and volatile, so the flag is shared by every instance and is visible to both the
     * calling thread and the worker thread that clears it.
     */
    private static volatile boolean isStarted = false;

    private SubscriptionCheckTask() {
    }

    public SubscriptionCheckTask(String apiKey) {
        this.canceled = false;
        this.apiKey = apiKey;
    }

    /**
     * A call made while a check is still running returns without starting a second thread.
     */
    public void start() {
        if (isStarted) {
            Log.i(TAG, "SubscriptionCheckTask for user has started, no need to start again");
            return;
        }
        isStarted = true;
        runChecker();
        return;
    }

    private void runChecker() {

        Thread checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInformation userInformation = User.getUserInfo(apiKey);
                    if (isLegacyUser(userInformation)) {
                        List<Device> deviceList = null;
                        if (userInformation != null) {
                            Log.i(TAG, "Legacy user, user created at: " + userInformation.getCreatedAt());
                            long now = System.currentTimeMillis();
                            // Polls every 2000 ms for at most 60000 ms, which is about 30 tries.
                            // If no devices appear, the list stays null or empty, matchDevices
                            // returns an empty list, and an event with no candidates is still
                            // posted.
                            while (System.currentTimeMillis() - now < 60000) {
                                deviceList = DeviceSingleton.INSTANCE.getDevices();
                                if (deviceList != null && !deviceList.isEmpty()) {
                                    break;
                                }
                                Thread.sleep(2000);
                            }

                            long t1 = System.currentTimeMillis();
                            List<Device> filteredList = matchDevices(deviceList);
                            Log.i(TAG, "Filtered device cost: " + (System.currentTimeMillis() - t1));
                            SubscriptionCheckEvent subscriptionCheckEvent = new SubscriptionCheckEvent(SubscriptionCheckEvent.CANDIDATE_CAMERA_ARRIVAL, filteredList);
                            // Cancellation is checked only here, after the waiting and probing, so
                            // a cancel only suppresses the final post.
                            if (!canceled) {
                                Log.i(TAG, "Task is not canceled, notify main activity");
                                EventBus.getDefault().post(subscriptionCheckEvent);
                            } else {
                                Log.i(TAG, "Task is canceled");
                            }
                        }
                    } else {
                        Log.i(TAG, "NOT legacy user, user created at " + userInformation.getCreatedAt());
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Error when retrieve user information");
                    e.printStackTrace();
                } finally {
                    // Clearing the flag in finally lets a later start() run again, whatever the
                    // outcome.
                    isStarted = false;
                }
            }

        });
        checkThread.start();
    }

    private boolean isLegacyUser(UserInformation userInformation) {
        // A missing creation time counts as not legacy.
        if (userInformation.getCreatedAt() != null && userInformation.getCreatedAt().getTime() < legacyDate.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the camera parameter command to each remotely available device and keeps the
     * freemium devices with free trial quota left that have motion sound and video recording on.
     */
    private List<Device> matchDevices(List<Device> allDevice) {

        List<Device> filteredList = new ArrayList<>();
        // A null or empty input yields an empty list rather than null, so the posted event always
        // has a list.
        if (allDevice == null || allDevice.size() == 0) {
            return filteredList;
        }
        for (Device device : allDevice) {
            if (device.isAvailableRemotely()) {
                DeviceProfile profile = device.getProfile();
                // Each command is sent synchronously on the worker thread, so probing time grows
                // with the number of reachable devices.
                String cameraStatus = CommandUtils.sendCommand(device, "camera_parameter_setting", false);
                if (cameraStatus != null && cameraStatus.startsWith("camera_parameter_setting")) {
                    // Drops the echoed command name plus two separator characters; for example, a
                    // reply "camera_parameter_setting: ms=1,mvr=1" leaves "ms=1,mvr=1".
                    cameraStatus = cameraStatus.substring("camera_parameter_setting".length() + 2);
                    Log.i(TAG, profile.getName() + " ==> camera parameter status: " + cameraStatus);
                    // Both settings must appear in the reply; a device missing either one is
                    // skipped without logging.
                    if (cameraStatus.indexOf("ms=1") >= 0 && cameraStatus.indexOf("mvr=1") >= 0) {
                        // The plan id is compared case-insensitively, and a quota of zero or less
                        // disqualifies the device.
                        if (!profile.getPlanId().equalsIgnoreCase("freemium") || profile.getFreeTrialQuota() <= 0) {
                            continue;
                        } else if (isFocus86OrVC931(profile) && isOnSDCardRecording(profile)) {
                            Log.i(TAG, "Found Focus 86 or VC931 with MVR on SDCard: " + profile.getName());
                            continue;
                        } else {
                            filteredList.add(device);
                        }
                    }
                } else {
                    Log.i(TAG, profile.getName() + " ==> camera parameter status return:  " + cameraStatus);
                }
            }
        }
        return filteredList;
    }

    private boolean isOnSDCardRecording(DeviceProfile profile) {
        // Missing attributes or a missing storage mode count as not recording to SD card.
        return profile.getDeviceAttributes() != null
                && profile.getDeviceAttributes().getStorageMode() != null
                && profile.getDeviceAttributes().getStorageMode().equalsIgnoreCase("1");
    }

    private boolean isFocus86OrVC931(DeviceProfile profile) {
        // Matches on the leading characters of the registration id only.
        return profile.getRegistrationId().startsWith("010086") || profile.getRegistrationId().startsWith("010931");
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The flag is read once, just before posting, so setting it after the event has been posted
     * has no effect.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
