/*
 * Wraps a SendPanTilt; PanFailureOnMainThread passes its direction to onPanFailure.
 */
package com.jalbebex.devicecommunication

data class PanTiltFailure(val message:SendPanTilt)
