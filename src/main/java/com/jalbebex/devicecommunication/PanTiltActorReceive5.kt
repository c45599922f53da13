package com.jalbebex.devicecommunication

import kotlin.jvm.internal.Ref

/**
 * status is a shared mutable holder, so the value passed is whatever it holds at invocation.
 */
class PanTiltActorReceive5(private val actor: PanTiltActor, private val status: Ref.IntRef):()->Unit {

    override fun invoke() {
        actor.onPresetFail(status.element)
    }
}
