/*
 * Holds one DeviceProfile in a data class that compares by value.
 */
package base.hubble.subscriptions

import base.hubble.database.DeviceProfile

data class GetSerializableDeviceProfile(val device: DeviceProfile)
