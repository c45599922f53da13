package com.jalbebex.devicecommunication

/**
 * message is typed nullable, but a null or any other type makes invoke throw.
 */
class PanFailureOnMainThread(private val actor: PanTiltActor, private val message: Any?):()->Unit {

    override fun invoke() {
        actor.onPanFailure((message as PanTiltFailure).message.direction)
    }
}
