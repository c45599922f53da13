package base.hubble.subscriptions

import base.hubble.database.DeviceProfile

/**
 * Asks the worker to start the device's free trial; answered with null or the error message.
 */
data class ApplyFreeTrialToDevice(val device: DeviceProfile)
