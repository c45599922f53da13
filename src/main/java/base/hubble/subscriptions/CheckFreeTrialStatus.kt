package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

/**
 * Asks the worker for the device's free trial; answered with a FreeTrial or null.
 */
data class CheckFreeTrialStatus(val from: Actor, val device: DeviceProfile)
