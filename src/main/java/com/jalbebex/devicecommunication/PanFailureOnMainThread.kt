package com.jalbebex.devicecommunication

/**
 * Deferred callback that reports a failed move, with its direction, to actor when invoked.
 */
class PanFailureOnMainThread(private val actor: PanTiltActor, private val message: PanTiltFailure):()->Unit {

    override fun invoke() {
        actor.onPanFailure(message.message.direction)
    }
}
