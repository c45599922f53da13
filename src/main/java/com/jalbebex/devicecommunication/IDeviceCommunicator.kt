package com.jalbebex.devicecommunication

/**
 * The transport a [Device] talks through. Implementations are also actors.
 */
interface IDeviceCommunicator {
    fun forceLocalCheck()
    fun forceRemoteCheck()
    fun isAvailableLocally(): Boolean
    fun isAvailableRemotely(): Boolean
    fun setIsAvailableLocally(isLocal: Boolean)
}
