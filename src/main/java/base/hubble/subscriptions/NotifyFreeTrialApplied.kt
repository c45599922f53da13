package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

/**
 * Tells the requestor that the device records under a free trial.
 */
data class NotifyFreeTrialApplied(val from: Actor, val device: DeviceProfile)
