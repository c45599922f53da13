package com.jalbebex.devicecommunication

/**
 * Data class, so equality and hashCode depend only on the dicrection value.
 */
data class CheckStatusCentering(
    val dicrection: PanTiltActor.Direction
)
