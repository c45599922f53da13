/*
 * Pairs an Actor, held as from, with a DeviceProfile, compared by value.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

data class GetUserSubscription(val from: Actor, val device: DeviceProfile)
