package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

/**
 * Tells the requestor that the device records under the given subscription.
 */
data class NotifySubscriptionApplied(val from: Actor, val device: DeviceProfile, val subscription: DeviceSubscription)
