/*
 * Deferred callback that tells actor to stop, with no arguments, when invoked.
 */
package com.jalbebex.devicecommunication

class StopOnMainThread(private val actor: PanTiltActor):()->Unit {

    override fun invoke() {
        actor.onStop()
    }
}
