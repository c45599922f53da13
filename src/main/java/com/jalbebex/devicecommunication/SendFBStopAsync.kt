/*
 * Field-less message whose copy returns a fresh instance, since no state exists.
 */
package com.jalbebex.devicecommunication

class SendFBStopAsync {
    fun copy(): SendFBStopAsync = SendFBStopAsync()
}
