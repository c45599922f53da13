/*
 * Defines a stateless class whose copy always returns a new instance.
 */
package com.jalbebex.devicecommunication

class FinishCenter {
    fun copy(): FinishCenter {
        return FinishCenter()
    }
}
