/*
 * Nested data classes define the messages exchanged with an IP device, and the interface declares
 * no methods of its own. Requests carry the sending Actor and a command name, while responses and
 * errors carry a DeviceCommand and a value.
 */
package com.jalbebex.devicecommunication

import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.impl.DeviceCommand
import com.jalbebex.devicecommunication.models.WifiAccessPoint

interface IIpDevice {
    data class DeviceRequest(val from: Actor, val commandName: String, val value: Any?, val setup: String?)
    /**
     * It has the same fields as DeviceRequest, so only its type tells a receiver which request it
     * got.
     */
    data class DeviceRequestForStatus(
        val from: Actor,
        val commandName: String,
        val value: Any?,
        val setup: String?
    )

    data class VariadicDeviceRequest(
        val from: Actor,
        val commandName: String,
        val params: Map<String, String>
    )


    data class SetupDeviceRequest(val from: Actor, val wifiAccessPoint: WifiAccessPoint)

    /**
     * A response and an error share one shape and differ only by type.
     */
    data class DeviceResponse(val from: Actor, val command: DeviceCommand, val value: Any?)
    data class DeviceError(val from: Actor, val command: DeviceCommand, val value: Any?)
}
