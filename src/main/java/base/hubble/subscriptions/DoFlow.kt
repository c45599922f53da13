package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

/**
 * Starts one verification of the device; from is the requestor that answers the questions and notices.
 */
data class DoFlow(val from: Actor, val device: DeviceProfile)
