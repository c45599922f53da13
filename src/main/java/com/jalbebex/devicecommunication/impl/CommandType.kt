/*
 * Enumerates three command kinds: getter, setter and instruction.
 */
package com.jalbebex.devicecommunication.impl

enum class CommandType {
    getter, setter, instruction
}
