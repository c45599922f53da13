package com.jalbebex.devicecommunication

/**
 * Deferred callback that reports a successful move, with its direction, to actor when invoked.
 */
class PanSuccessOnMainThread(private val actor: PanTiltActor, private val message: PanTiltSuccess):()->Unit {

    override fun invoke() {
        actor.onPanSuccess(message.message.direction)
    }
}
