package base.hubble.subscriptions

import base.hubble.database.DeviceProfile

/**
 * Has no flag field, so the type alone says to enable temperature detection.
 */
data class EnableTemperatureDetection(val device: DeviceProfile)
