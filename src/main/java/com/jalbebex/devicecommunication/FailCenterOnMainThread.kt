/*
 * Deferred callback that reports a failed centering to actor when invoked.
 */
package com.jalbebex.devicecommunication

class FailCenterOnMainThread(private val actor: PanTiltActor):()->Unit {

    override fun invoke() {
        actor.onFailCenter()
    }
}
