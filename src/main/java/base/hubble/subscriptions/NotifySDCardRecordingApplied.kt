/*
 * Immutable value pairing a sender Actor with a DeviceProfile, compared by field values.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile
import com.jalbebex.actors.Actor

data class NotifySDCardRecordingApplied(
    val from: Actor,
    val device: DeviceProfile,
)
