/*
 * Message with no fields; copy simply builds a new, identical empty instance.
 */
package com.jalbebex.devicecommunication

class RegisterReceiverMessage {
    fun copy(): RegisterReceiverMessage = RegisterReceiverMessage()
}
