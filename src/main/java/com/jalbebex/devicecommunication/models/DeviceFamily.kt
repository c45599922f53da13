/*
 * Device families a WifiDeviceProfile can name; ALVEZA is the only one.
 */
package com.jalbebex.devicecommunication.models

enum class DeviceFamily {
    ALVEZA
}
