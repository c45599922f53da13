/*
 * Bridges a verification flow to user-facing callbacks for one device. verify() sends a DoFlow
 * that carries this requestor and the device profile to a Verifier, and returns the Verifier's
 * future. Messages that reach receive are each mapped to one abstract hook, which always runs
 * through runOnMainThread. Confirmation questions hold this actor's thread until the subclass
 * completes the promise, and that Boolean becomes the reply; notifications do not wait.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.Device

abstract class SubscriptionRequestor(
        apiKey: String,
        val device: Device) : Actor() {

    /**
     * Each requestor owns its own Verifier, built from the same apiKey and device it was given.
     */
    private val verifier = Verifier(apiKey, device)

    fun verify(): ListenableFuture<Boolean> {
        // Passing this lets the flow address its questions and notices back to this requestor.
        val action = DoFlow(this, device.profile)
        // The cast is unchecked, so the returned future completes with whatever value the
        // Verifier's reply holds.
        return verifier.send(action) as ListenableFuture<Boolean>
    }

    /**
     * Implementations must complete the promise, since receive waits on it with no timeout and
     * otherwise never returns.
     */
    abstract fun askToApplyFreeTrial(promise: SettableFuture<Boolean>)
    abstract fun askToApplySubscription(subscription: DeviceSubscription, promise: SettableFuture<Boolean>)
    abstract fun askToUseSDCardRecording(profile: DeviceProfile, promise: SettableFuture<Boolean>)

    abstract fun notifyFreeTrialApplied(profile: DeviceProfile)
    abstract fun notifyFreeTrialNotApplied(profile: DeviceProfile, errorMessage:String?)
    abstract fun notifySubscriptionApplied(profile: DeviceProfile, subscription: DeviceSubscription)
    abstract fun notifySubscriptionNotApplied(profile: DeviceProfile)
    abstract fun notifyNoSubscriptionAndNoFreeTrial(profile: DeviceProfile)
    abstract fun notifySubscriptionExceedMaxAllowedNumber()
    abstract fun notifySDCardRecordingApplied(profile: DeviceProfile)
    abstract fun notifySDCardRecordingNotApplied(profile: DeviceProfile, errorMessage: String?)

    abstract fun notifySubscriptionExpired(subscription: DeviceSubscription)

    /**
     * Dispatch is by message type only, and the order of the branches does not change the result.
     */
    override fun receive(m: Any): Any {
        return when(m) {
            is AskForConfirmationToApplySubscription -> {
                // The hook runs on the main thread while this thread blocks in get, so the user's
                // answer becomes the reply; a failure set on the promise is thrown from get here
                // instead.
                val promise = promise<Boolean>()
                runOnMainThread {
                    askToApplySubscription(m.subscription, promise)
                }
                promise.get()
            }
            is AskForConfirmationToApplyFreeTrial -> {
                val promise = promise<Boolean>()
                runOnMainThread {
                    askToApplyFreeTrial(promise)
                }
                promise.get()
            }
            is AskForUseSDCardRecording -> {
                val promise = promise<Boolean>()
                runOnMainThread {
                    askToUseSDCardRecording(m.device, promise)
                }
                promise.get()
            }
            is NotifyFreeTrialApplied -> {
                // Notification branches post the hook and continue at once, so the flow is not
                // held up by the UI.
                runOnMainThread {
                    notifyFreeTrialApplied(m.device)
                }
            }
            is NotifyFreeTrialNotApplied -> {
                runOnMainThread {
                    notifyFreeTrialNotApplied(m.device, m.errorMessage)
                }
            }
            is NotifySubscriptionApplied -> {
                runOnMainThread {
                    notifySubscriptionApplied(m.device, m.subscription)
                }
            }
            is NotifyNoSubscriptionOrFreeTrial -> {
                runOnMainThread {
                    notifyNoSubscriptionAndNoFreeTrial(m.device)
                }
            }
            is NotifySubscriptionNotApplied -> {
                runOnMainThread {
                    notifySubscriptionNotApplied(m.device)
                }
            }
            is NotifySDCardRecordingApplied -> {
                runOnMainThread {
                    notifySDCardRecordingApplied(m.device)
                }
            }
            is NotifySDCardRecordingNotApplied -> {
                runOnMainThread {
                    notifySDCardRecordingNotApplied(m.device, m.errorMessage)
                }
            }
            is NotifySubscriptionExceedMaxAllowedNumber -> {
                runOnMainThread {
                    notifySubscriptionExceedMaxAllowedNumber()
                }
            }
            is NotifySubscriptionHasExpired -> {
                runOnMainThread {
                    notifySubscriptionExpired(m.subscription)
                }
            }
            else -> {
                // Unknown messages are ignored.
            }
        }
    }

    companion object {
        val TAG = "SubscriptionRequestor"
    }
}
