/*
 * Device wraps a DeviceProfile and an IDeviceCommunicator, and most of its public methods pass
 * each request through a private actor instead of calling the communicator directly. Each request
 * is wrapped in a private message class and sent to the actor, and the caller then blocks on the
 * returned future, attaches a callback or ignores it. The actor passes commands on to the
 * communicator, cast to Actor, as IIpDevice request objects, and answers availability checks by
 * calling the communicator directly. Equality and hashing use the profile's registrationId, and
 * sorting uses the profile name.
 */
package com.jalbebex.devicecommunication

import base.hubble.database.DeviceProfile
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.models.WifiAccessPoint
import java.util.concurrent.ExecutionException

class Device(val profile: DeviceProfile, val communicator: IDeviceCommunicator) : Comparable<Device> {
    // Serializes all requests to the communicator through a single actor
    private val actor = object : Actor() {
        override fun receive(m: Any): Any {
            // SendCommandForResult and SendVariadicCommand wait on the communicator's future
            // inside receive, so the actor replies with the result itself.
            // SendCommandForResultAsync and SendCommandForStatus reply with the communicator's
            // future without waiting on it. Any other message type falls through to the empty else
            // branch.
            return when (m) {
                is SendCommandForResult -> {
                    (communicator as Actor).send(IIpDevice.DeviceRequest(this, m.commandName, m.value, m.setup)).get()
                }
                is SendCommandForResultAsync -> {
                    (communicator as Actor).send(IIpDevice.DeviceRequest(this, m.commandName, m.value, m.setup))
                }
                is SendCommandForStatus -> {
                    (communicator as Actor).send(IIpDevice.DeviceRequestForStatus(this, m.commandName, m.value, m.setup))
                }
                is SendVariadicCommand -> {
                    (communicator as Actor).send(IIpDevice.VariadicDeviceRequest(this, m.commandName, m.params)).get()
                }
                is CheckForDeviceInSameNetwork -> {
                    // With force set, a fresh local check runs before the flag is read, so the
                    // reply reflects that check.
                    if (m.force) {
                        communicator.forceLocalCheck()
                    }
                    communicator.isAvailableLocally()
                }
                is CheckForDeviceRemotely -> {
                    if (m.force) {
                        communicator.forceRemoteCheck()
                    }
                    communicator.isAvailableRemotely()
                }
                else -> {
                }
            }
        }
    }

    fun getSDCardVideoFile(clip_name: String): String {
        return if (clip_name.isEmpty()) {
            ""
        } else "http://" + profile.deviceLocation.localIp + ":8080/sdcard/" + clip_name
    }

    override fun equals(other: Any?): Boolean =
            if (other is Device)
                /**
                 * Two devices are equal when their profiles carry the same registrationId,
                 * whatever their names or communicators.
                 */
                profile.registrationId.equals(other.profile.registrationId)
            else
                super.equals(other)

    // Hashes the same registrationId as equals compares.
    override fun hashCode(): Int = profile.registrationId?.hashCode() ?: 0

    /**
     * Public methods wrap their arguments in these message types before sending them to the actor.
     */
    private data class CheckForDeviceInSameNetwork(val force: Boolean)
    private data class CheckForDeviceRemotely(val force: Boolean)
    private data class SendCommandForResult(val commandName: String, val value: Any?, val setup: String?)
    private data class SendCommandForResultAsync(val commandName: String, val value: Any?, val setup: String?)
    private data class SendCommandForStatus(val commandName: String, val value: Any?, val setup: String?)
    private data class SendVariadicCommand(val commandName: String, val params: Map<String, String>)
    private data class SendCommand(val commandName: String, val value: Any?)

    /**
     * The %s placeholder is left for the caller to fill in with a file name, for example through
     * String.format.
     */
    val localFilePrefixURL: String
        get() = "http://" + profile.deviceLocation.localIp + ":8080/sdcard/%s"

    val sdCardVideoFileStatus: String
        get() = "http://" + profile.deviceLocation.localIp + "/?action=command&command=sd_localfileplay&value=%s"

    companion object {
        val TAG = "Device"
    }

    fun setIsAvailableLocally(isLocal: Boolean) {
        communicator.setIsAvailableLocally(isLocal)
    }

    /**
     * The actor has already waited on the communicator, so one get is enough here. The cast yields
     * null when the communicator produced no result.
     */
    fun sendCommandGetValue(command: String, value: String?, setup: String?): Pair<String, Any?>? {
        return actor.send(SendCommandForResult(command, value, setup)).get() as Pair<String, Any?>?
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun setup(wifiAccessPoint: WifiAccessPoint): Pair<String, Any?>? {
        // Setup goes straight to the communicator rather than through this device's actor, and the
        // actor is passed inside the request.
        return (communicator as Actor).send(IIpDevice.SetupDeviceRequest(actor, wifiAccessPoint)).get() as Pair<String, Any?>?
    }

    fun sendCommandAsync(command: String, value: String?, setup: String?, callback: FutureCallback<Pair<String, Any?>>) {
        // Because directExecutor is used, the callback runs on whichever thread completes the
        // actor's future.
        Futures.addCallback(actor.send(SendCommandForResult(command, value, setup)) as ListenableFuture<Pair<String, Any?>>, callback, MoreExecutors.directExecutor())
    }

    fun sendCommandAsyncNoCallback(command: String, value: String?, setup: String?) {
        // The actor's reply is not kept, so the caller never sees the result.
        actor.send(SendCommandForResultAsync(command, value, setup))
    }

    fun sendCommandGetSuccess(command: String, value: String?, setup: String?): Boolean {
        val response = sendCommandGetValue(command, value, setup)
        // No result, or an Int result of -1, counts as failure; any non-Int result counts as success.
        return if (response == null || response.second is Int) {
            // For example, a second value of -1 gives false, 0 gives true and "ok" gives true.
            if (response != null) {
                response.second != -1
            } else {
                false
            }
        } else {
            true
        }
    }

    fun sendCommandGetStatus(command: String, value: String?, setup: String?): Int {
        // Two gets are needed: the first waits for the actor, and the second waits for the
        // communicator's status future that the actor replied with.
        return (actor.send(SendCommandForStatus(command, value, setup)).get() as ListenableFuture<Int>).get()
    }

    fun getImageUrl(): String? {
        val response = sendCommandGetValue("get_image_snapshot", null, null)
        // The cast assumes the snapshot result is a String and throws if it is another type.
        return if (response != null) response.second as String else null
    }

    /**
     * These calls block until the actor replies, and they read the cached flags without forcing a
     * new check.
     */
    fun isAvailableLocally(): Boolean = actor.send(CheckForDeviceInSameNetwork(false)).get() as Boolean
    fun isAvailableRemotely(): Boolean = actor.send(CheckForDeviceRemotely(false)).get() as Boolean

    /**
     * Neither this method nor checkIfAvailableRemotely waits for the check, and the reply is
     * dropped.
     */
    fun checkIfAvailableLocally(force: Boolean) {
        actor.send(CheckForDeviceInSameNetwork(force))
    }

    fun checkIfAvailableRemotely(force: Boolean) {
        actor.send(CheckForDeviceRemotely(force))
    }

    /**
     * Devices sort alphabetically by profile name.
     */
    override fun compareTo(other: Device): Int {
        return profile.name.compareTo(other.profile.name)
    }


}
