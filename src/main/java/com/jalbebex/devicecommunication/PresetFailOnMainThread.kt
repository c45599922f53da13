package com.jalbebex.devicecommunication

/**
 * Deferred callback that reports a failed preset move, with the camera's status code, to actor when invoked.
 */
class PresetFailOnMainThread(private val actor: PanTiltActor, private val status: Int):()->Unit {

    override fun invoke() {
        actor.onPresetFail(status)
    }
}
