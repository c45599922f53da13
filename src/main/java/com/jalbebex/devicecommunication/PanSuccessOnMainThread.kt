package com.jalbebex.devicecommunication

/**
 * message must be a PanTiltSuccess, or invoke throws ClassCastException.
 */
class PanSuccessOnMainThread(private val actor: PanTiltActor, private val message: Any):()->Unit {

    override fun invoke() {
        actor.onPanSuccess((message as PanTiltSuccess).message.direction)
    }
}
