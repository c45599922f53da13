package com.jalbebex.devicecommunication

import android.content.Context

/**
 * Holds the context the device service locates devices with.
 */
class DeviceLocator(val context: Context)
