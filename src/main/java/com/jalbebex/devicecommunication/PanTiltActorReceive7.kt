package com.jalbebex.devicecommunication

import kotlin.jvm.internal.Ref

/**
 * status.element is read on each invoke, not fixed at construction.
 */
class PanTiltActorReceive7(private val actor: PanTiltActor, private val status: Ref.IntRef):()->Unit {

    override fun invoke() {
        actor.onPresetFail(status.element)
    }
}
