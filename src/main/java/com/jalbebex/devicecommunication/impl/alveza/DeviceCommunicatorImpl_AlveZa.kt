/*
 * Answers messages sent to this actor: Wi-Fi join requests, first-time setup, and named device
 * commands. Each command name is looked up in the command list for the device profile, sorted into
 * getter, instruction or setter, and passed to DeviceDirectApi with a flag saying whether to try
 * the local path first. Local and remote reachability are cached in two nullable flags. A null
 * local flag starts a probe that sends the get_mac_address getter, and callers arriving at the
 * same time share that probe through a future. Remote reachability is read from the profile unless
 * a forced check is pending, in which case the same probe runs with checkLocally set to false.
 */
package com.jalbebex.devicecommunication.impl.alveza

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

import base.hubble.database.DeviceProfile

import com.google.common.util.concurrent.SettableFuture
import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.DeviceCommandFactory
import com.jalbebex.devicecommunication.IDeviceCommunicator
import com.jalbebex.devicecommunication.IIpDevice
import com.jalbebex.devicecommunication.IWifiDevice
import com.jalbebex.devicecommunication.impl.CommandType
import com.jalbebex.devicecommunication.impl.DeviceCommand
import com.jalbebex.devicecommunication.models.DeviceFamily
import com.jalbebex.devicecommunication.models.WifiDeviceProfile

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Actor-backed communicator for AlveZa devices. It caches local and remote reachability, and runs
 * each device command through DeviceDirectApi only after checking it against the device's command
 * list.
 */
class DeviceCommunicatorImpl_AlveZa(val deviceProfile: DeviceProfile, val apiKey: String) : Actor(), IDeviceCommunicator {

    companion object {
        val TAG: String = "DeviceCommunicatorImpl_AlveZa"
    }

    /**
     * Set by forceRemoteCheck and cleared by the next isAvailableRemotely call, which then probes
     * the device instead of reading the profile.
     */
    private var forceRemoteCheck = false

    /**
     * Cached local reachability. Null means unknown, so the next isAvailableLocally call probes.
     */
    private var mIsLocal: Boolean? = null

    /**
     * Cached remote reachability. Once set, only a forced check replaces it.
     */
    private var mIsRemote: Boolean? = null

    /**
     * Used by every command path and by the reachability probe.
     */
    val api = DeviceDirectApi(deviceProfile, apiKey)

    /**
     * Clearing the cache is enough, because the next isAvailableLocally call sees null and probes
     * again.
     */
    override fun forceLocalCheck() {
        mIsLocal = null
    }

    override fun forceRemoteCheck() {
        forceRemoteCheck = true
    }

    override fun isAvailableLocally(): Boolean {

        // The probe runs only while the cache is null. Later calls return the stored value until
        // forceLocalCheck or setIsAvailableLocally changes it.
        if (mIsLocal == null) {
            mIsLocal = isDeviceAvailableLocally()
        }
        return mIsLocal!!
    }

    /**
     * run makes the block's last expression, mIsRemote!!, the return value.
     */
    override fun isAvailableRemotely() = run {

        // A pending forced check overwrites mIsRemote, so the null branch below is skipped for
        // this call.
        if (forceRemoteCheck) {
            forceRemoteCheck = false
            mIsRemote = isDeviceAvailable(false)
        }

        if (mIsRemote == null) {
            mIsRemote = isDeviceAvailableRemotely()
        }
        mIsRemote!!
    }

    /**
     * Messages of any other type match no branch and get Unit back.
     */
    override fun receive(m: Any?): Any? {

        when (m) {

            is IWifiDevice.ConnectToWifiRequest -> {

                // The address from connectToWifi is stored in the profile, and the profile is
                // returned so the caller sees the new local IP.
                deviceProfile.deviceLocation.localIp = connectToWifi(m)
                return deviceProfile
            }
            is IIpDevice.SetupDeviceRequest -> {

                // Only the access point comes from the request; every other field is a fixed
                // value.
                val wifiDeviceProfile = WifiDeviceProfile(
                        DeviceFamily.ALVEZA,
                        "00000000000000000000000",
                        "0.0.0.0",
                        "80",
                        true,
                        m.wifiAccessPoint)

                val setupData = buildWifiSetupString(wifiDeviceProfile)

                // The setup string is sent back to this actor as an ordinary DeviceRequest, so it
                // goes through the same command-list checks below, and get waits for that answer.
                return send(IIpDevice.DeviceRequest(m.from, "set_master_key", null, setupData)).get()
            }
            is IIpDevice.DeviceRequest -> {

                // A new factory builds the list for each request. firstOrNull yields null for an
                // unknown name, which makes every validator false and ends in the
                // unsupported-command exception.
                val commands = DeviceCommandFactory().getCommands(deviceProfile)
                val request = commands!!.firstOrNull { it.name == m.commandName }

                when {
                    // Getters and instructions send no value or setup. checkLocalFirst comes from
                    // the cached or newly probed local reachability.
                    isValidGetter(request) -> return api.sendCommand(command = request!!.command,
                            value = null, setup = null,
                            checkLocalFirst = isAvailableLocally())

                    isValidInstruction(request) -> return api.sendCommand(command = request!!.command,
                            value = null, setup = null,
                            checkLocalFirst = isAvailableLocally())

                    isValidSetter(request, m) -> {

                        // The value is cast to String?, so a non-string value makes this cast
                        // throw ClassCastException.
                        val stringValue = m.value as String?
                        if (isAcceptableValue(request, stringValue, m.setup)) {
                            return api.sendCommand(command = request!!.command,
                                    setup = m.setup,
                                    value = stringValue,
                                    checkLocalFirst = isAvailableLocally())
                        } else {
                            throw Exception("Values must be within acceptable range. Given: (${m.commandName} = ${m.value})")
                        }
                    }
                    else -> {
                        throw Exception("database.Device does not support this command: (${m.commandName})")
                    }
                }

            }
            is IIpDevice.DeviceRequestForStatus -> {

                // Same dispatch as DeviceRequest, but results come from sendCommandGetStatus.
                val commands = DeviceCommandFactory().getCommands(deviceProfile)
                val request = commands!!.firstOrNull { it.name == m.commandName }

                when {
                    isValidGetter(request) -> return api.sendCommandGetStatus(command = request!!.command,
                            value = null, setup = null,
                            checkLocalFirst = isAvailableLocally())

                    isValidInstruction(request) -> return api.sendCommandGetStatus(command = request!!.command,
                            value = null, setup = null,
                            checkLocalFirst = isAvailableLocally())

                    isValidSetter(request, m) -> {

                        val stringValue = m.value as String?
                        if (isAcceptableValue(request, stringValue, m.setup)) {
                            return api.sendCommandGetStatus(command = request!!.command,
                                    setup = m.setup, value = stringValue, checkLocalFirst = isAvailableLocally())
                        } else {
                            throw Exception("Values must be within acceptable range. Given: (${m.commandName} = ${m.value})")
                        }
                    }
                    else -> {
                        throw Exception("database.Device does not support this command: (${m.commandName})")
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Records reachability learned elsewhere, so no probe runs until the cache is cleared.
     */
    override fun setIsAvailableLocally(isLocal: Boolean) {
        mIsLocal = isLocal
    }

    fun isValidInstruction(command: DeviceCommand?): Boolean {
        return command != null && command.commandType == CommandType.instruction
    }

    // A value is accepted if the command lists it (or lists nothing), or if only a setup payload is given
    private fun isAcceptableValue(command: DeviceCommand?, value: String?, setup: String?): Boolean {
        // Example: with acceptedValues ["on","off"], value "on" passes and "dim" fails. Value null
        // with setup "x" passes even when the list is set, because the second clause ignores the
        // command.
        return if ((command != null && (command.acceptedValues == null || command.acceptedValues.contains(value)))
                || (setup != null && value == null)) true else false
    }

    private fun isValidSetter(command: DeviceCommand?, request: IIpDevice.DeviceRequest): Boolean {

        // A setter needs a value or a setup payload. A request carrying only setup then passes the
        // value check through the setup clause.
        return if (command != null && command.commandType == CommandType.setter && (request.value != null || request.setup != null)) {
            isAcceptableValue(command, request.value as String?, request.setup)
        } else {
            false
        }
    }

    /**
     * Same rule for status requests, which are a separate type and need their own overload.
     */
    private fun isValidSetter(command: DeviceCommand?, request: IIpDevice.DeviceRequestForStatus): Boolean {

        return if (command != null && command.commandType == CommandType.setter && (request.value != null || request.setup != null)) {
            isAcceptableValue(command, request.value as String?, request.setup)
        } else {
            false
        }
    }
    private fun isValidGetter(command: DeviceCommand?): Boolean {
        return command != null && command.commandType == CommandType.getter
    }

    /**
     * True while one thread is probing, which stops other threads from starting a second probe.
     */
    private val checkingLocalAvailability = AtomicBoolean()
    /**
     * Volatile so that a waiting thread reads the future the probing thread has just published.
     */
    @Volatile private var localAvailabilityFuture = promise<Boolean>()

    private fun isDeviceAvailableLocally(): Boolean {

        if (checkingLocalAvailability.get() == false) {
            // Only the thread that wins compareAndSet runs the probe. Other callers wait on the
            // future for its result. Each probe gets a fresh future, so a later probe is not
            // hidden by an earlier result; the old one is completed too for callers still on it.
            if (checkingLocalAvailability.compareAndSet(false, true)) {

                val previous = localAvailabilityFuture
                val probe = promise<Boolean>()
                localAvailabilityFuture = probe
                probe.set(isDeviceAvailable(true))
                previous.set(probe.get())
                checkingLocalAvailability.set(false)
            }
        }

        // Callers that lost the race block here until the probe completes, whichever future they
        // read.
        return localAvailabilityFuture.get()
    }

    /**
     * Remote reachability is read from the profile's isAvailable flag, not probed.
     */
    private fun isDeviceAvailableRemotely() = deviceProfile.isAvailable

    private fun isDeviceAvailable(checkLocally: Boolean): Boolean {

        val commands = DeviceCommandFactory().getCommands(deviceProfile)
        // first throws NoSuchElementException when no getter named get_mac_address exists, and
        // because this happens outside the try below, the exception reaches the caller.
        val request = commands!!.first { isValidGetter(it) && it.command == "get_mac_address"}

        return try {
            // The device counts as reachable when the call returns a pair whose second value is
            // not -1. Any exception, including a null result hitting !!, counts as unreachable.
            api.sendCommand(command = request.command, value = null, setup = null,
                    checkLocalFirst = checkLocally)!!.second != -1
        } catch (any: Exception) {

            false
        }
    }

    private fun connectToWifi(m: IWifiDevice.ConnectToWifiRequest): String {

        // Returned unchanged when no saved network matches or a Wi-Fi call throws.
        var hostAddress = "192.168.193.1"
        val wifiManager = m.context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val wifiConfig = WifiConfiguration()
        // WifiConfiguration expects the SSID wrapped in double quotes, and the same quoted form is
        // used to find the saved entry below.
        wifiConfig.SSID = "\"${deviceProfile.hostSSID}\""
        // KeyMgmt.NONE makes this an open network with no password.
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)

        wifiManager.addNetwork(wifiConfig)
        // Matching by SSID finds either the entry just added or an earlier one with the same name.
        val connectedNetwork = wifiManager.configuredNetworks
                .filter { it.SSID == wifiConfig.SSID }
                .firstOrNull()

        try {

            if (connectedNetwork != null) {
                wifiManager.disconnect()
                // Passing true to enableNetwork disables the other networks, so the reconnect that
                // follows goes to this one.
                wifiManager.enableNetwork(connectedNetwork.networkId, true)
                wifiManager.reconnect()

                // Turn the DHCP gateway into dotted notation, lowest byte first
                val dhcpInfo = wifiManager.dhcpInfo
                val gateway = dhcpInfo.gateway
                hostAddress = "%d.%d.%d.%d".format(gateway and 0xFF, (gateway shr 8) and 0xFF, (gateway shr 16) and 0xFF, (gateway shr 24) and 0xFF)
            }
        } catch (any: Exception) {

        }

        return hostAddress
    }
}
