/*
 * Data class pairing two move strings with a PanTiltActor direction; equality, hashCode and copy
 * cover all three values.
 */
package com.jalbebex.devicecommunication

data class CheckMovePreset(
    val moveV: String,
    val moveH: String,
    val direct: PanTiltActor.Direction
)
