package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

/**
 * Tells the requestor that the device has neither a subscription nor a running free trial.
 */
data class NotifyNoSubscriptionOrFreeTrial(val from: Actor, val device: DeviceProfile)
