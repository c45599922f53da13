package com.jalbebex.devicecommunication.impl

import base.hubble.database.DeviceProfile
import com.jalbebex.devicecommunication.IDeviceCommunicator
import com.jalbebex.devicecommunication.impl.alveza.DeviceCommunicatorImpl_AlveZa

class DeviceImplFactory {
    companion object {
        /**
         * Always returns the AlveZa implementation, whatever the profile, passing profile and
         * apiKey to it.
         */
        fun create(profile: DeviceProfile, apiKey:String): IDeviceCommunicator {
            return DeviceCommunicatorImpl_AlveZa(profile, apiKey)
        }
    }
}
