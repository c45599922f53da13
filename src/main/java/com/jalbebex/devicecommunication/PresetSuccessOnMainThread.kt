/*
 * Deferred callback that reports a successful preset move to actor when invoked.
 */
package com.jalbebex.devicecommunication

class PresetSuccessOnMainThread(private val actor: PanTiltActor):()->Unit {

    override fun invoke() {
        actor.onPresetSuccess()
    }
}
