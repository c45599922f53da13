package com.jalbebex.devicecommunication.models

/**
 * What a device needs to be set up on a Wi-Fi network.
 */
data class WifiDeviceProfile(
    val family: DeviceFamily,
    val deviceId: String,
    val ipAddress: String,
    val port: String,
    val isNewDevice: Boolean,
    val accessPoint: WifiAccessPoint
)
