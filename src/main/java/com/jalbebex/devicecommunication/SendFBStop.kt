package com.jalbebex.devicecommunication

// Pan Tilt stop messages
class SendFBStop {
    /**
     * Carries no state, so copy simply builds a new instance; not a data class, so instances
     * compare by identity.
     */
    fun copy(): SendFBStop = SendFBStop()
}
