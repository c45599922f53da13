/*
 * Immutable message pairing a PanTiltActor direction with the strings valueV and valueH.
 */
package com.jalbebex.devicecommunication

data class SendPanPreset(val dir: PanTiltActor.Direction, val valueV: String, val valueH: String)
