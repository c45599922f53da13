/*
 * Carries one of three action codes, plus an optional device list, from the dialog and the
 * background check task to EventBus subscribers.
 */
package com.jalbebex.subscription;

import com.jalbebex.devicecommunication.Device;

import java.util.List;

public class SubscriptionCheckEvent {
    public static final int USER_ACCEPT_FREE_TRIAL_OFFER = 1;
    public static final int USER_DENIED_FREE_TRIAL_OFFER = 2;

    public static final int CANDIDATE_CAMERA_ARRIVAL = 3;

    private List<Device> deviceList;

    private final int action;

    public SubscriptionCheckEvent(int action, List<Device> deviceList) {
        this.deviceList = deviceList;
        this.action = action;
    }

    /**
     * Leaves deviceList null, so subscribers of events built this way must not assume a list.
     */
    public SubscriptionCheckEvent(int action) {
        this.action = action;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    public int getAction() {
        return action;
    }
}
