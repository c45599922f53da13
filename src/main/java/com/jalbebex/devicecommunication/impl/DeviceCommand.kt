/*
 * Plain holder that pairs a name, a command string and a type, with accepted values defaulting to
 * null.
 */
package com.jalbebex.devicecommunication.impl

class DeviceCommand(val name: String, val command: String, val commandType: CommandType, val acceptedValues: Array<String>? = null) {

}
