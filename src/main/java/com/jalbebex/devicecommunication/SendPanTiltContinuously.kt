/*
 * Immutable message carrying one PanTiltActor direction, compared by value as a data class.
 */
package com.jalbebex.devicecommunication

data class SendPanTiltContinuously(val direction: PanTiltActor.Direction)
