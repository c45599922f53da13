/*
 * Decides whether motion video recording should be on for a camera, from its subscription and
 * free-trial state, and reports the outcome to the actor that asked. A DoFlow message runs
 * subscriptionFlow, which queries a SubscriptionWorker through futures and blocks on each answer.
 * The checks run in a fixed order: active subscription, current trial, trial history, user
 * subscriptions, then trial quota. Recording is then switched on or off through the same worker,
 * and the requestor is asked for confirmation or sent notices. The subscription field is written
 * as a side effect of hasActiveSubscription and read later when notifying.
 */
package base.hubble.subscriptions

import android.util.Log

import base.hubble.database.DeviceProfile
import base.hubble.devices.SerializableDeviceProfile

import com.google.common.util.concurrent.ListenableFuture
import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.Device
import com.jalbebex.devicecommunication.DeviceSingleton
import com.jalbebex.registration.Util

import java.util.concurrent.Future

/**
 * Every worker and requestor call below waits on get(), so handling one DoFlow blocks this actor
 * until the whole flow has finished.
 */
class Verifier(val apiKey: String, val device: Device) : Actor() {
    /**
     * Overwritten on each successful hasActiveSubscription call, possibly with null; if that
     * lookup throws, the previous value is kept.
     */
    var subscription: DeviceSubscription? = null

    /**
     * One worker per verifier, built with the same apiKey and device as this actor.
     */
    val worker: SubscriptionWorker = SubscriptionWorker(apiKey, device)

    // maximum number of cameras allowed per subscription plan
    var hubbleTierMap: HashMap<String, Int> = Util.hubbleTierMap

    /**
     * Only DoFlow is handled, and it yields the Boolean from the flow; any other message yields
     * Unit.
     */
    override fun receive(m: Any?): Any {
        if (m is DoFlow) {
            return subscriptionFlow(m.from, m.device)
        }
        return Unit
    }

    /**
     * Returns true only on the paths that enable recording, where an active subscription or a
     * usable trial exists; every other path disables recording and returns false.
     */
    fun subscriptionFlow(requestor: Actor, device: DeviceProfile): Boolean {

        // This call also stores subscription, and it returns true only when the stored planId is
        // non-empty, which is what makes the !! below hold.
        if (hasActiveSubscription(device)) { // already has subscription
            Log.d(TAG, "user has subscription for this device already")

            Log.d(TAG, "enabling recording with user's subscription")
            enableMotionVideoRecording(device)
            notifySubcriptionApplied(requestor, device, subscription!!)

            return true
        } else if (hasFreeTrialAlready(device)) {
            Log.d(TAG, "user already has an applied free trial")
            enableMotionVideoRecording(device)
            notifyFreeTrialApplied(requestor, device)

            return true
        } else if (hasNeverHadFreeTrial(device)) { // has no subscription, ask for free trial
            Log.d(TAG, "user has never had free trial. check subscription ...")

            val subscriptions: List<UserSubscription>? = getUserSubscription(device)
            // A failed lookup (null) is treated the same as having no subscriptions at all.
            if (subscriptions == null || subscriptions.isEmpty()) {
                Log.d(TAG, "user has no subscriptions. check free trial quota ...")
                val Profile = getSerializableDeviceProfile(device)
                // A null profile or a quota of zero falls through to the "no trial remaining" path
                // below.
                if (Profile != null && Profile.free_trial_quota > 0) {
                    Log.i(TAG, "Device has ${Profile.free_trial_quota} free trial remaining, ASK user to apply")
                    // Blocks until the requestor answers; no answer or an error counts as a
                    // refusal.
                    if (userWantsToStartFreeTrial(requestor)) {
                        // Null means the trial was applied; otherwise the worker's error message
                        // is passed on to the requestor.
                        val error = freeTrialAppliedToDevice(device)

                        if (error == null) {//free trial applied, give message, end of story
                            Log.d(TAG, "free trial applied")
                            enableMotionVideoRecording(device)

                            notifyFreeTrialApplied(requestor, device)

                            return true
                        } else {
                            // need to tell user trial applied failed.
                            Log.d(TAG, "unable to apply free trial")
                            disableMotionVideoRecording(device)

                            notifyFreeTrialNotApplied(requestor, device, error)
                            return false
                        }
                    } else { //if user does not want to apply trial
                        Log.d(TAG, "user does not want to apply free trial")
                        disableMotionVideoRecording(device)
                        return false
                    }
                }
                Log.i(TAG, "Device do not have any free trial remaining, DO NOT ASK user to apply")
                disableMotionVideoRecording(device)
                return false
            }

            // Null when no subscription is "active" or the active one is freemium, which skips the
            // camera count.
            val planId: String? = getHubbleTierPlan(subscriptions) //get plan id(obtained purchase) for determine max device
            if (planId != null) {
                Log.d(TAG, "user subscription plan is $planId")
               val devices = DeviceSingleton.getDevices()

                if (devices != null && devices.isNotEmpty()) {
                    var cameraNumber = 0
                    for (device in devices) {
                        // Only devices without a parentId (null or empty) count as cameras.
                        // Example: three devices, one with parentId set, gives cameraNumber 2, and
                        // with a tier limit of 1 the requestor is sent the exceed notice.
                        if (device.profile.parentId == null || device.profile.parentId == "")
                            cameraNumber++
                    }

                    // Plans missing from hubbleTierMap never trigger the notice, and recording is
                    // disabled in this branch either way.
                    if (hubbleTierMap.containsKey(planId) && cameraNumber > hubbleTierMap[planId]!!) {
                        notifySubscriptionExceedMaxAllowedNumber(requestor)
                    }
                }
            }
            Log.d(TAG, "user has bought subscription. not apply free trial.")

            disableMotionVideoRecording(device)

            return false
        }
        else if (hasFreeTrialAlready(device)) {
                Log.d(TAG, "user already has an applied free trial")
                enableMotionVideoRecording(device)
                notifyFreeTrialApplied(requestor, device)

                return true
        } else {
            // Reached when a trial exists but has expired, or when both trial lookups threw.
            Log.d(TAG, "user does not have either free trial or subscription to apply.")
            disableMotionVideoRecording(device)
            notifyUserOfNoSubscriptionAndNoFreeTrial(requestor, device)

            return false
        }
    }

    /**
     * Any failure while waiting for the worker yields null.
     */
    private fun getSerializableDeviceProfile(device: DeviceProfile): SerializableDeviceProfile? {
        val checkfuture = worker.send(GetSerializableDeviceProfile(device))

        var Profile: SerializableDeviceProfile?

        Profile = try {
            (checkfuture as ListenableFuture<SerializableDeviceProfile?>).get()
        } catch (e: Exception) {
            null
        }
        return Profile
    }


    private fun getHubbleTierPlan(subscriptions: List<UserSubscription>): String? {

        var activeSubscription: UserSubscription? = null

        // Later "active" entries overwrite earlier ones, so with [active A, active B] plan B is
        // used.
        for (sub in subscriptions!!) {
            when (sub.state) {
                "active" ->
                    activeSubscription = sub
            }
        }

        // Here the freemium comparison is case-sensitive, unlike the one in hasActiveSubscription.
        return if (activeSubscription?.planId != null && !activeSubscription.planId.equals ("freemium")) activeSubscription.planId else null
    }


    /**
     * Exceptions from the worker future are not caught here and reach the caller.
     */
    fun applySDCardRecordingForDevice(device: DeviceProfile): String? {

        val checkfuture = worker.send(EnableMotionVideoRecordingOnSDCard(device))

        return (checkfuture as ListenableFuture<String?>).get()
    }

    fun hasActiveSubscription(deviceProfile: DeviceProfile): Boolean {

        val checkfuture = worker.send(CheckSubscriptionStatus(this, deviceProfile))
        try {
            subscription = (checkfuture as ListenableFuture<DeviceSubscription?>).get()
            // Example: a planId of "Freemium" gives false because the comparison ignores case; a
            // null or empty planId also gives false.
            return subscription?.planId?.isNotEmpty() == true && !subscription?.planId.equals("freemium", true)
        } catch (e: Exception) {
            return false
        }
    }

    fun getUserSubscription(deviceProfile: DeviceProfile): List<UserSubscription>? {

        // Null covers both a failed lookup and a null answer from the worker.
        val checkfuture = worker.send(GetUserSubscription(this, deviceProfile))
        return try {
            (checkfuture as ListenableFuture<List<UserSubscription>?>).get()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * This returns true when the worker answers null: no trial found, or a failed lookup (the
     * worker turns failures into null). The server still refuses a second trial.
     */
    fun hasNeverHadFreeTrial(device: DeviceProfile): Boolean {
        // An exception from get() gives false here, so a thrown lookup does not count as never
        // having had a trial.
        val checkfuture = worker.send(CheckFreeTrialStatus(this, device))
        try {
            val mfreeTrial: FreeTrial? = (checkfuture as ListenableFuture<FreeTrial?>).get()
            return mfreeTrial == null
        } catch (e: Exception) {
            return false
        }
    }


    fun hasFreeTrialAlready(device: DeviceProfile): Boolean {

        val checkfuture = worker.send(CheckFreeTrialStatus(this, device))
        try {
            val mfreeTrial: FreeTrial? = (checkfuture as ListenableFuture<FreeTrial?>).get()
            // An expired trial counts as having no trial.
            return mfreeTrial != null && !mfreeTrial.isExpired()
        } catch (e: Exception) {
            return false
        }
    }

    fun disableMotionVideoRecording(device: DeviceProfile): Boolean {
        val future = worker.send(DisableMotionVideoRecording(device))
        // Success here means the worker answered a non-null Int; exceptions propagate.
        return (future as Future<Int?>).get() != null
    }


    fun enableMotionVideoRecording(device: DeviceProfile): Boolean {
        val future = worker.send(EnableMotionVideoRecording(device))
        // Same success rule as disabling: any non-null Int counts as enabled.
        return (future as Future<Int?>).get() != null
    }

    fun enableMotionVideoRecordingOnSDCard(device: DeviceProfile): Boolean {

        // The worker answers null on success and the error message on failure.
        val future = worker.send(EnableMotionVideoRecordingOnSDCard(device))
        return (future as Future<String?>).get() == null
    }

    fun disableMotionVideoRecordingOnSDCard(device: DeviceProfile): Boolean {

        val future = worker.send(DisableMotionVideoRecordingOnSDCard(device))
        // Same success rule as the other Int-answering worker calls.
        return (future as Future<Int?>).get() != null
    }

    fun enableSoundDetection(device: DeviceProfile): Boolean {

        val future = worker.send(EnableSoundDetection(device))
        // A non-null Int from the worker is reported as detection enabled.
        return (future as Future<Int?>).get() != null
    }


    fun enableTemperatureDetection(device: DeviceProfile): Boolean {

        val future = worker.send(EnableTemperatureDetection(device))
        // A non-null Int from the worker is reported as detection enabled.
        return (future as Future<Int?>).get() != null
    }

    fun freeTrialAppliedToDevice(device: DeviceProfile): String? {
        val checkfuture = worker.send(ApplyFreeTrialToDevice(device))
        // Null means the trial was applied; exceptions from the future are not caught here.
        return (checkfuture as Future<String?>).get()
    }

    fun userWantsToApplySubscription(requestor: Actor, subscription: DeviceSubscription): Boolean {
        return true
    }

    fun userWantsToStartFreeTrial(requestor: Actor): Boolean {
        return try {
            // A null or non-Boolean reply makes the cast throw, which is caught and read as false.
            requestor.send(AskForConfirmationToApplyFreeTrial(this)).get() as Boolean
        } catch (e: Exception) {
            false
        }
    }

    fun isUserWantsToUseSDCardRecording(requestor: Actor, device: DeviceProfile): Boolean {
        return try {
            (requestor.send(AskForUseSDCardRecording(device)).get() as Boolean)
        } catch (e: Exception) {
            false
        }
    }

    fun notifyUserOfSubscriptionExpiry(requestor: Actor) {
        // Requires a non-null subscription, which only a prior hasActiveSubscription call can have
        // stored.
        requestor.send(NotifySubscriptionHasExpired(this, subscription!!))
    }

    fun notifyUserOfNoSubscriptionAndNoFreeTrial(requestor: Actor, device: DeviceProfile) {
        // The notify methods send without waiting on the returned future, so delivery failures go
        // unseen here.
        requestor.send(NotifyNoSubscriptionOrFreeTrial(this, device))
    }

    fun notifySubcriptionApplied(requestor: Actor, device: DeviceProfile, subscription: DeviceSubscription) {
        requestor.send(NotifySubscriptionApplied(this, device, subscription))
    }

    fun notifySubscriptionNotApplied(requestor: Actor, device: DeviceProfile) {
        requestor.send(NotifySubscriptionNotApplied(this, device))
    }

    fun notifyFreeTrialApplied(requestor: Actor, device: DeviceProfile) {
        requestor.send(NotifyFreeTrialApplied(this, device))
    }

    fun notifyFreeTrialNotApplied(requestor: Actor, device: DeviceProfile, errorMessage: String?) {
        requestor.send(NotifyFreeTrialNotApplied(this, device, errorMessage))
    }

    fun notifySDCardRecordingApplied(requestor: Actor, device: DeviceProfile) {
        requestor.send(NotifySDCardRecordingApplied(this, device))
    }

    fun notifySDCardRecordingNotApplied(requestor: Actor, device: DeviceProfile, errorMessage: String?) {
        requestor.send(NotifySDCardRecordingNotApplied(this, device, errorMessage))
    }

    fun notifySubscriptionExceedMaxAllowedNumber(requestor: Actor) {
        requestor.send(NotifySubscriptionExceedMaxAllowedNumber())
    }

    companion object {
        /**
         * The tag is the fully qualified class name, used by every log call in this class.
         */
        val TAG = Verifier::class.java.name
    }
}
