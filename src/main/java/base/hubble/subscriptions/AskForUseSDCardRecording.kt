/*
 * Wraps one DeviceProfile in a data class with generated value equality.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile

data class AskForUseSDCardRecording(val device: DeviceProfile)
