/*
 * Immutable wrapper around one SendPanTilt message; equality and hashing follow that message.
 */
package com.jalbebex.devicecommunication

data class QueuePanTilt(val message: SendPanTilt)
