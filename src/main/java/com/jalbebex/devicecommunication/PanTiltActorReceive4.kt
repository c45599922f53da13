package com.jalbebex.devicecommunication

import kotlin.jvm.internal.Ref

/**
 * status is read when invoked, not captured when constructed.
 */
class PanTiltActorReceive4(private val actor: PanTiltActor, private val status: Ref.IntRef):()->Unit {

    override fun invoke() {
        actor.onPresetFail(status.element)
    }
}
