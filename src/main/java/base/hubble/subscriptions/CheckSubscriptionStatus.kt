package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

/**
 * Asks the worker for the device's subscription; answered with a DeviceSubscription or null.
 */
data class CheckSubscriptionStatus(val from: Actor, val device: DeviceProfile)
