package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

/**
 * Tells the requestor that the subscription could not be applied to the device.
 */
data class NotifySubscriptionNotApplied(val from: Actor, val device: DeviceProfile)
