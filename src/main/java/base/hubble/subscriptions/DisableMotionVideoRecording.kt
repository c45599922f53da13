/*
 * Holds only the device; having no flag field, the type alone carries the request.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile

data class DisableMotionVideoRecording(val device: DeviceProfile)
