/*
 * Holds no state, so copy just returns a fresh instance with no fields to carry over.
 */
package com.jalbebex.devicecommunication

class CheckMovePresetPoint {
    fun copy(): CheckMovePresetPoint {
        return CheckMovePresetPoint()
    }
}
