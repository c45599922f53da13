package com.jalbebex.devicecommunication

import kotlin.jvm.internal.Ref

/**
 * status.element is read at invoke time, so later writes to the shared ref are seen.
 */
class PresetFailOnMainThread(private val actor: PanTiltActor, private val status: Ref.IntRef):()->Unit {

    override fun invoke() {
        actor.onPresetFail(status.element)
    }
}
