/*
 * Data class holding one string value, with generated equality, hashing and copy.
 */
package com.jalbebex.devicecommunication

data class SendPanTiltPreset(
    val value: String
)
