/*
 * Field-less message; copy returns a new instance, as there is nothing to duplicate.
 */
package com.jalbebex.devicecommunication

class SendLRStopAsync {
    fun copy(): SendLRStopAsync = SendLRStopAsync()
}
