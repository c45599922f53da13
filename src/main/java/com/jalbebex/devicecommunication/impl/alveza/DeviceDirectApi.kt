/*
 * Sends a command to a device by one of three routes and turns the reply into a key/value pair or
 * a status code. The routes are HTTP to the device's local address, the remote REST server, or the
 * P2P manager. The local Retrofit service is built once, when the object is constructed, from the
 * profile's location; the remote service comes from the Api singleton. checkLocalFirst picks the
 * local route; otherwise P2P availability decides between P2P and the server. Every failure path
 * yields Pair("error", -1), the same marker parseResponseBody returns for error bodies.
 */
package com.jalbebex.devicecommunication.impl.alveza

import android.util.Log

import base.hubble.Api
import base.hubble.HubbleLog
import base.hubble.IHubbleRestApi
import base.hubble.Models
import base.hubble.ServerDeviceCommand
import base.hubble.database.DeviceProfile

import com.squareup.okhttp.OkHttpClient

import impl.hubble.P2pCommunicationManager

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

import retrofit.RestAdapter
import retrofit.client.OkClient
import retrofit.client.Response

class DeviceDirectApi(
    val profile: DeviceProfile,
    var apiKey: String?
) {

    private val localService = createLocalService()
    private val remoteService: IHubbleRestApi

    init {
        remoteService = Api.getInstance().service
    }

    // Alveza local API retrofit
    private fun createLocalService(): IHubbleRestApi {
        // Port 80 and this address stay in effect when the profile has no deviceLocation; a
        // location without localPort1 keeps port 80 but still takes its localIp.
        var localPort = 80
        var localIp = "0.0.0.0"

        profile.deviceLocation?.let {
            if (it.localPort1 != null)
                localPort = it.localPort1.toInt()
            localIp = it.localIp
        }
        // Creating local retrofit Api
        val okHttpClient = OkHttpClient()
        // These 5-second limits bound how long a local call can block the calling thread before it
        // throws and falls into the error path.
        okHttpClient.setReadTimeout(5000, TimeUnit.MILLISECONDS)
        okHttpClient.setConnectTimeout(5000, TimeUnit.MILLISECONDS)

        val restAdapter =
            RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(HubbleLog("Retrofit"))
                .setEndpoint("http://$localIp:$localPort")
                .setClient(OkClient(okHttpClient))
                .build()
        return restAdapter.create(IHubbleRestApi::class.java)
    }

    // Sends a command to the device on its local IP, through the server or over P2P.
    fun sendCommand(
        command: String,
        value: String?,
        setup: String?,
        checkLocalFirst: Boolean
    ): Pair<String?, Any> {
        var responsePair: Pair<String?, Any>

        if (checkLocalFirst) {
            var res: Response? = null
            try {
                // Any exception is swallowed here, so res stays null and the caller receives
                // Pair("error", -1).
                res = localService.sendCommand("command", command, value, setup)
            } catch (e: Exception) {
            }
            responsePair = if (null == res) Pair("error", -1) else {
                // Reads the whole body as one string before parsing.
                var reader = BufferedReader(InputStreamReader(res.body.`in`()))
                var result = reader.readText()
                parseResponseBody(result)
            }
        } else {
            // When checkLocalFirst is false the local service is never tried, even if the device
            // is reachable on the LAN.
            if (!P2pCommunicationManager.getInstance().isP2pCommunicationAvailable()) {
                var serverResponse: Models.ApiResponse<Models.CommandResponse<Models.DeviceCommandResponse>>? = null
                try {
                    serverResponse = remoteService.sendCommand(profile.registrationId, apiKey,
                        ServerDeviceCommand(command, value, setup)
                    )
                } catch (e: Exception) {
                    Log.e(TAG, Log.getStackTraceString(e))
                }
                responsePair = if (null == serverResponse) Pair("error", -1) else {
                    val rawValue = serverResponse.getData()
                    // Only a device response code of 200 is parsed; any other code maps to the
                    // error pair even when the server call itself succeeded.
                    if (rawValue.getDeviceResponse().getDeviceResponseCode() == 200) {
                        val body = rawValue.getDeviceResponse().getBody()
                        parseResponseBody(body)
                    } else Pair("error", -1);
                }
            } else {
                val deviceResponse = P2pCommunicationManager.getInstance()
                    .sendCommand(ServerDeviceCommand(command, value, setup))
                responsePair =
                    if (null == deviceResponse) Pair("error", -1) else parseResponseBody(
                        deviceResponse
                    )
            }
        }
        return responsePair
    }

    fun sendCommandGetStatus(
        command: String,
        value: String?,
        setup: String?,
        checkLocalFirst: Boolean
    ): Int? {
        var statusCode: Int? = -1
        if (checkLocalFirst) {
            var res: Response? = null
            try {
                res = localService.sendCommand("command", command, value, setup)
            } catch (e: Exception) {
            }
            // Holds the local HTTP status, or stays -1 when the call threw.
            statusCode = if (res == null) statusCode else res.status
        } else {
            if (!P2pCommunicationManager.getInstance().isP2pCommunicationAvailable()) {
                var serverResponse: Models.ApiResponse<Models.CommandResponse<Models.DeviceCommandResponse>>? = null
                try {
                    serverResponse = remoteService.sendCommand(
                        profile.registrationId, apiKey,
                        ServerDeviceCommand(command, value, setup)
                    )
                } catch (e: Exception) {
                    Log.e(TAG, Log.getStackTraceString(e))
                }
                // The server's status string is converted with toIntOrNull, so a non-numeric
                // status returns null rather than -1.
                statusCode = if (null == serverResponse) statusCode else serverResponse.status?.toIntOrNull()
            } else {
                val deviceResponse = P2pCommunicationManager.getInstance()
                    .sendCommand(ServerDeviceCommand(command, value, setup))
                // The P2P reply carries no status, so any non-null reply is reported as 200.
                statusCode = if (null == deviceResponse) statusCode else 200
            }
        }
        return statusCode
    }

    fun sendCommand(command: String, isLocal: Boolean): Boolean {
        var res = sendCommand(command, null, null, isLocal)
        // A reply whose parsed value is the integer -1 is also reported as false, because it
        // matches the error marker.
        return if (res.second == -1) false else true
    }

    private fun parseResponseBody(responseBody: String): Pair<String?, Any> {
        // These are exact or substring matches on the raw body; no JSON parsing is done.
        if (responseBody == "NA" ||
            responseBody.contains("error_in_control_command") ||
            responseBody == "{\"value\": \"-6\"}"
        ) {
            return Pair("error", -1)
        }
        // Splits on colon-space and keeps the first and last pieces, e.g. "temp: 25" gives
        // ("temp", 25) and "mode: auto" gives ("mode", "auto"); a body without ": " yields one
        // piece used as both key and value.
        val keyValueArray: List<String> =
            responseBody.split(": ") //{"value": "2", "param1": "3","param2": "4"}
        var valueAsInt: Int? = null
        var valueAsStr: String? = null
        try {
            valueAsInt = Integer.valueOf(keyValueArray.last())
        } catch (e: NumberFormatException) {
            valueAsStr = keyValueArray.last()
        }
        // valueAsStr is non-null here because the catch branch set it whenever valueAsInt stayed
        // null.
        return if (valueAsInt == null) Pair(
            keyValueArray.first(),
            valueAsStr!!
        ) else Pair(keyValueArray.first(), valueAsInt)
    }

    /**
     * Applies the same -1 check as the Boolean sendCommand overload; a failure while reading the
     * body returns false.
     */
    private fun processResponse(res: Response): Boolean {
        var success = false
        try {
            val reader = BufferedReader(InputStreamReader(res.body.`in`()))
            val result = reader.readText()
            val responsePair = parseResponseBody(result)
            success = if (responsePair.second == -1) false else true
        } catch (e: Exception) {
        }
        return success
    }

    companion object {
        /**
         * Tag used for the stack traces logged when a server call throws.
         */
        val TAG: String = "DeviceDirectApi"
    }
}
