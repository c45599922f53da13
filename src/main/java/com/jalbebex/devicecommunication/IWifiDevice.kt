package com.jalbebex.devicecommunication

import android.content.Context

interface IWifiDevice {
    /** Joins the device's own access point. */
    data class ConnectToWifiRequest(val context: Context)
}
