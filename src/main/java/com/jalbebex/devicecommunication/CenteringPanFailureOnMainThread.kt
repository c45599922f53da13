package com.jalbebex.devicecommunication

/**
 * Deferred callback that reports an unfinished centering to actor, as a failed move in the
 * checked direction, when invoked.
 */
class CenteringPanFailureOnMainThread(private val actor: PanTiltActor, private val message: CheckStatusCentering):()->Unit {

    override fun invoke() {
        actor.onPanFailure(message.direction)
    }
}
