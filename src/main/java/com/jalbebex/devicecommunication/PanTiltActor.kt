package com.jalbebex.devicecommunication

import com.jalbebex.actors.Actor

/**
 * Moves a camera's motor one request at a time. The outcome of each request reaches the
 * callbacks on the main thread.
 *
 * @param queueTime a move that waited longer than this (ms) is dropped
 * @param stopTime how long (ms) a move runs before the motor is stopped
 */
abstract class PanTiltActor(private val device: Device, private val queueTime: Long, private val stopTime: Long) : Actor() {

    enum class Direction {
        LEFT, RIGHT, UP, DOWN, CENTER
    }

    abstract fun onPresetFail(code: Int)
    abstract fun onPresetSuccess()
    abstract fun onPanSuccess(direction: Direction)
    abstract fun onPanFailure(direction: Direction)
    abstract fun onFinishCenter()
    abstract fun onFailCenter()
    abstract fun onStop()

    /** Moves to a stored preset point ("1".."5"). */
    fun sendPanPreset(point: String) {
        send(SendPanTiltPreset(point))
    }

    /** Moves the camera a step in the direction. */
    fun sendPanTilt(direction: Direction) {
        send(QueuePanTilt(SendPanTilt(direction)))
    }

    /** Turns the camera back to the middle. */
    fun center() {
        send(SetPanTiltCenterH())
    }

    /** Stops the motor. */
    fun stop() {
        send(SetStop(true))
    }

    override fun receive(m: Any?): Any? {
        when (m) {
            is SendPanTiltPreset -> {
                val status = code(device.sendCommandGetValue("move_preset", m.value, null))
                runOnMainThread(if (status == 0) PresetSuccessOnMainThread(this) else PresetFailOnMainThread(this, status))
            }
            is QueuePanTilt -> {
                // A move that waited past queueTime is stale: the user has moved on.
                if (System.currentTimeMillis() - m.message.time <= queueTime) {
                    send(SendPanTiltContinuously(m.message.direction))
                }
            }
            is SendPanTiltContinuously -> {
                val message = SendPanTilt(m.direction)
                val moved = device.sendCommandGetSuccess(MOVES.getValue(m.direction), null, null)
                Thread.sleep(stopTime)
                if (m.direction == Direction.LEFT || m.direction == Direction.RIGHT) send(SendLRStopAsync()) else send(SendFBStopAsync())
                runOnMainThread(if (moved) PanSuccessOnMainThread(this, PanTiltSuccess(message)) else PanFailureOnMainThread(this, PanTiltFailure(message)))
            }
            is SendLRStopAsync -> device.sendCommandAsyncNoCallback("lr_stop", null, null)
            is SendFBStopAsync -> device.sendCommandAsyncNoCallback("fb_stop", null, null)
            is SetStop -> {
                device.sendCommandGetSuccess("lr_stop", null, null)
                device.sendCommandGetSuccess("fb_stop", null, null)
                runOnMainThread(StopOnMainThread(this))
            }
            is SetPanTiltCenterH -> {
                if (device.sendCommandGetSuccess("move_centerH", null, null)) {
                    send(CheckStatusCentering(Direction.CENTER))
                } else {
                    runOnMainThread(FailCenterOnMainThread(this))
                }
            }
            is CheckStatusCentering -> {
                if (code(device.sendCommandGetValue("get_centerH", null, null)) == 90) {
                    runOnMainThread(FinishCenterOnMainThread(this))
                } else {
                    runOnMainThread(CenteringPanFailureOnMainThread(this, m))
                }
            }
        }
        return null
    }

    /** The camera's answer as a number; an answer that is no number counts as -1. */
    private fun code(reply: Pair<String, Any?>?): Int = reply?.second as? Int ?: -1

    companion object {
        private val MOVES = mapOf(
            Direction.LEFT to "move_left",
            Direction.RIGHT to "move_right",
            Direction.UP to "move_forward",
            Direction.DOWN to "move_backward",
            Direction.CENTER to "move_centerH"
        )
    }
}
