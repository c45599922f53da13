package com.jalbebex.devicecommunication

/**
 * One pan/tilt move; time is when it was asked for, so a move that waited too long can be dropped.
 */
data class SendPanTilt(val direction: PanTiltActor.Direction, val time: Long = System.currentTimeMillis())
