/*
 * Wi-Fi security modes; camera setup picks OPEN for an empty key, else WPA2.
 */
package com.jalbebex.devicecommunication.models

enum class AuthenticationMode {
    OPEN, WEP, WPA, WPA2
}
