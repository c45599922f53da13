package com.jalbebex.devicecommunication.models

/**
 * A Wi-Fi network a device is told to join.
 */
data class WifiAccessPoint(val ssid: String, val key: String, val auth: AuthenticationMode)
