/*
 * Names the requestor and device; errorMessage is nullable, so a notice may carry no reason.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

data class NotifyFreeTrialNotApplied(val from: Actor, val device: DeviceProfile, val errorMessage: String?)
