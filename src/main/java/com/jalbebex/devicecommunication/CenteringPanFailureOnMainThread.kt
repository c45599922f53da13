package com.jalbebex.devicecommunication

/**
 * message must be a CheckStatusCentering, or invoke throws ClassCastException.
 */
class CenteringPanFailureOnMainThread(private val actor: PanTiltActor, private val message: Any):()->Unit {

    override fun invoke() {
        actor.onPanFailure((message as CheckStatusCentering).dicrection)
    }
}
