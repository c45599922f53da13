package com.jalbebex.devicecommunication

import android.content.Context
import android.util.Log

import base.hubble.Api
import base.hubble.database.DeviceLocation
import base.hubble.database.DeviceProfile

import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.impl.DeviceImplFactory

/**
 * Builds device objects from the device profiles of the account.
 */
class DeviceFactory(val apiKey: String, val context: Context) {
    /**
     * Commands supported by factory (via actor)
     *
     * @param device the device profile to build device object
     */
    private data class CreateDevice(val device: DeviceProfile)

    private val actor: Actor

    init {
            actor = object : Actor() {
                override fun receive(m: Any?): Any? {
                    return when (m) {
                        is CreateDevice -> build(m.device)
                        else -> Unit
                    }
                }
            }
    }

    /**
     * Build device communicator and create device object
     *
     * @param deviceProfile the device profile
     * @return a device object
     */
    fun build(deviceProfile: DeviceProfile): Device {
        val impl = DeviceImplFactory.create(deviceProfile, apiKey)
        return Device(deviceProfile, impl)
    }

    /**
     * Build device with existing device communicator (reuse)
     *
     * @param deviceProfile the device profile
     * @param communicator the device communicator
     * @return a device object
     */
    fun build(deviceProfile: DeviceProfile, communicator: IDeviceCommunicator): Device {
        return Device(deviceProfile, communicator)
    }

    /**
     * Rebuilds the list from fresh server profiles, not the cache. Old devices are matched by
     * registrationId, and those missing from the server are dropped. A null profile list yields an
     * empty list.
     */
    fun sync(oldDeviceList: List<Device>): List<Device> {
        val deviceProfileList = Api.getInstance().getDeviceProfiles(apiKey, false)
        val deviceList = mutableListOf<Device>()

        deviceProfileList?.forEach { deviceProfile ->
            val oldDevice = oldDeviceList.find { it.profile.registrationId == deviceProfile.registrationId }
            if (oldDevice != null) {
                // A profile with no location counts as unmoved, so its old communicator is reused.
                val isInSameLocation = deviceProfile.deviceLocation == null || isInSameLocation(oldDevice.profile.deviceLocation, deviceProfile.deviceLocation)
                // keep the existing communicator unless the device moved to another local ip
                if (isInSameLocation) {
                    val device = build(deviceProfile, oldDevice.communicator)
                    deviceList.add(device)
                } else {
                    Log.i(TAG, "DeviceFactory: is not in same location, build new for device: ${deviceProfile.registrationId}, local ip: ${deviceProfile.deviceLocation.localIp}")
                    val device = build(deviceProfile)
                    deviceList.add(device)
                }
            } else {
                Log.i(TAG, "DeviceFactory: oldDevice null, build new device communicator for device: ${deviceProfile.registrationId}, local ip: ${deviceProfile.deviceLocation?.localIp}")
                val device = build(deviceProfile)
                deviceList.add(device)
            }
        }
        return deviceList
    }

    private fun isInSameLocation(oldLocation: DeviceLocation?, newLocation: DeviceLocation?): Boolean {
        // IPs are compared ignoring case. If the old location or its IP is null, the result is
        // false and a new communicator is built.
        return newLocation?.localIp!!.equals(oldLocation?.localIp, true)
    }

    /**
     * Returns null only when the API returns no list; an empty list yields an empty result.
     */
    private fun getAndCreateDevices(fromCache: Boolean): List<Device>? {
        val deviceProfileList = Api.getInstance().getDeviceProfiles(apiKey, fromCache)
        deviceProfileList?.let { deviceProfiles ->
            val deviceList = mutableListOf<Device>()
            for (deviceProfile in deviceProfiles) {
                val device = build(deviceProfile)
                deviceList.add(device)
            }
            return deviceList
        }
        return null
    }

    fun getDevices(fromCache: Boolean): List<Device>? {
        var deviceList = getAndCreateDevices(fromCache)
        // nothing cached: load from the server
        if (deviceList == null && fromCache) {
            deviceList = getAndCreateDevices(false)
        }
        // Callers see null for both "no list" and "no devices".
        if (deviceList.isNullOrEmpty()) return null
        return deviceList
    }

    companion object {
        val TAG = "DeviceFactory"
    }
}
