/*
 * Deferred callback that reports a finished centering to actor when invoked.
 */
package com.jalbebex.devicecommunication

class FinishCenterOnMainThread(private val actor: PanTiltActor):()->Unit {

    override fun invoke() {
        actor.onFinishCenter()
    }
}
