/*
 * Implements the SubscriptionRequestor callbacks with AlertDialogs on the given activity. Each ask
 * method builds a localized question naming the camera, and the plan where one applies, and passes
 * it with the promise to ask, which completes the promise from the button pressed. Each notify
 * method formats a message and passes it to show, which offers only OK. Only the free-trial
 * question can be answered without a dialog, from the Boolean given at construction.
 */
package com.jalbebex.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import base.hubble.database.DeviceProfile;
import base.hubble.subscriptions.DeviceSubscription;
import base.hubble.subscriptions.SubscriptionRequestor;

import com.google.common.util.concurrent.SettableFuture;
import com.inanny.camera.R;
import com.jalbebex.devicecommunication.Device;

/**
 * The app's requestor: questions are yes/no dialogs whose answer completes the promise, notices
 * are dialogs showing the message. A free-trial answer given beforehand (the user accepted the
 * offer for these cameras) is used instead of asking again.
 */
public class DialogSubscriptionRequestor extends SubscriptionRequestor {

    private final Activity activity;
    /**
     * Boxed so that null means no answer was given; true or false answers the free-trial question
     * without asking.
     */
    private final Boolean freeTrialAnswer;

    public DialogSubscriptionRequestor(Activity activity, String apiKey, Device device, Boolean freeTrialAnswer) {
        super(apiKey, device);
        this.activity = activity;
        this.freeTrialAnswer = freeTrialAnswer;
    }

    @Override
    public void askToApplyFreeTrial(SettableFuture<Boolean> promise) {
        // The promise is completed at once with the stored answer and no dialog appears; for
        // example, false completes it with false silently.
        if (freeTrialAnswer != null) {
            promise.set(freeTrialAnswer);
        } else {
            // Otherwise the promise stays pending until the user presses Yes or No.
            ask(activity.getString(R.string.ask_apply_free_trial, getDevice().getProfile().getName()), promise);
        }
    }

    @Override
    public void askToApplySubscription(DeviceSubscription subscription, SettableFuture<Boolean> promise) {
        ask(activity.getString(R.string.ask_apply_subscription, getDevice().getProfile().getName(), subscription.getPlanId()), promise);
    }

    @Override
    public void askToUseSDCardRecording(DeviceProfile profile, SettableFuture<Boolean> promise) {
        ask(activity.getString(R.string.ask_use_sdcard_recording, profile.getName()), promise);
    }

    @Override
    public void notifyFreeTrialApplied(DeviceProfile profile) {
        show(activity.getString(R.string.free_trial_applied, profile.getName()));
    }

    @Override
    public void notifyFreeTrialNotApplied(DeviceProfile profile, String errorMessage) {
        // A null error message becomes an empty string, so the format argument never prints as
        // "null".
        show(activity.getString(R.string.free_trial_not_applied, profile.getName(), errorMessage == null ? "" : errorMessage));
    }

    @Override
    public void notifySubscriptionApplied(DeviceProfile profile, DeviceSubscription subscription) {
        show(activity.getString(R.string.subscription_applied, profile.getName(), subscription.getPlanId()));
    }

    @Override
    public void notifySubscriptionNotApplied(DeviceProfile profile) {
        show(activity.getString(R.string.subscription_not_applied, profile.getName()));
    }

    @Override
    public void notifyNoSubscriptionAndNoFreeTrial(DeviceProfile profile) {
        show(activity.getString(R.string.no_subscription_and_no_free_trial, profile.getName()));
    }

    @Override
    public void notifySubscriptionExceedMaxAllowedNumber() {
        show(activity.getString(R.string.subscription_exceed_max_allowed_number));
    }

    @Override
    public void notifySDCardRecordingApplied(DeviceProfile profile) {
        show(activity.getString(R.string.sdcard_recording_applied, profile.getName()));
    }

    @Override
    public void notifySDCardRecordingNotApplied(DeviceProfile profile, String errorMessage) {
        show(activity.getString(R.string.sdcard_recording_not_applied, profile.getName(), errorMessage == null ? "" : errorMessage));
    }

    @Override
    public void notifySubscriptionExpired(DeviceSubscription subscription) {
        // Names only the plan id and no camera, unlike the other plan messages.
        show(activity.getString(R.string.subscription_expired, subscription.getPlanId()));
    }

    /** Yes completes the promise with true, No with false; the dialog cannot be dismissed otherwise. */
    private void ask(String question, final SettableFuture<Boolean> promise) {
        // Both buttons close the dialog after their handler runs, so only the first press
        // completes the promise.
        new AlertDialog.Builder(activity).
                setMessage(question).
                setCancelable(false).
                setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        promise.set(true);
                    }
                }).
                setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        promise.set(false);
                    }
                }).show();
    }

    /**
     * OK has no listener, so pressing it only closes the dialog. Nothing waits on the result, and
     * the call returns as soon as the dialog is shown.
     */
    private void show(String message) {
        new AlertDialog.Builder(activity).
                setMessage(message).
                setPositiveButton(R.string.dialog_ok, null).show();
    }
}
