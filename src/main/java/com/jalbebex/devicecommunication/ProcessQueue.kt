/*
 * Holds no state, so copy simply returns a fresh ProcessQueue instance.
 */
package com.jalbebex.devicecommunication

class ProcessQueue() {

    fun copy(): ProcessQueue = ProcessQueue()
}
