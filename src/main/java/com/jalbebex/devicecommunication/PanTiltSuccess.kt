/*
 * Wraps a SendPanTilt; PanSuccessOnMainThread passes its direction to onPanSuccess.
 */
package com.jalbebex.devicecommunication

data class PanTiltSuccess(val message:SendPanTilt)
