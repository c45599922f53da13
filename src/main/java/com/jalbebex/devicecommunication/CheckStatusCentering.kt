package com.jalbebex.devicecommunication

/**
 * Data class, so equality and hashCode depend only on the direction value.
 */
data class CheckStatusCentering(
    val direction: PanTiltActor.Direction
)
