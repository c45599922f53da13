package com.jalbebex.devicecommunication.impl.alveza

import com.jalbebex.devicecommunication.models.AuthenticationMode
import com.jalbebex.devicecommunication.models.WifiDeviceProfile
import com.jalbebex.util.CommandUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Packs the access point settings into the fixed-width setup string for the camera and URL-encodes it.
 */
@Throws(UnsupportedEncodingException::class)
fun buildWifiSetupString(profile: WifiDeviceProfile): String {

    val mode = "1" // wifi mode, one digit
    val isChannelAdhoc = "00"
    val authenticationMode = when (profile.accessPoint.auth) {
        AuthenticationMode.OPEN -> "0"
        AuthenticationMode.WEP -> "1"
        AuthenticationMode.WPA -> "2"
        // WPA2 shares code 2 with WPA.
        AuthenticationMode.WPA2 -> "2"
    }
    // only WEP sets this flag
    val authenticationFlag = when (profile.accessPoint.auth) {
        AuthenticationMode.OPEN -> "0"
        AuthenticationMode.WEP -> "%d".format(1)
        AuthenticationMode.WPA -> "0"
        AuthenticationMode.WPA2 -> "0"
    }
    val addressMode = "0" // address mode
    // Byte count in the platform default charset, while the key field below counts characters; the
    // two differ for non-ASCII text.
    val ssidLength = "%03d".format(profile.accessPoint.ssid.toByteArray().size) // ssid length in bytes
    // The field stays two digits wide only for keys under 100 characters.
    val wifiKeyLength = "%02d".format(profile.accessPoint.key.length) // key length
    val staticIpLength = "00" // static ip address length
    val staticIpNetmask = "00" // ip netmask length
    val staticIpGatewayLength = "00" // gateway length
    val port = "0"

    // The account the camera is given, from the settings; the built-in camera/000000 when unset.
    val username = CommandUtils.cameraUser()
    val password = CommandUtils.cameraPassword()
    val usernameLength = "%02d".format(username.length)
    val passwordLength = "%02d".format(password.length)
    // Concatenation order fixes each field's position. For WPA2, SSID "home" and key "secret12",
    // the header is "1002000040800000000606", followed by "homesecret12camera000000" with the
    // built-in account.
    var packedSetupValues = mode + isChannelAdhoc + authenticationMode
    packedSetupValues += authenticationFlag + addressMode + ssidLength + wifiKeyLength
    packedSetupValues += staticIpLength + staticIpNetmask + staticIpGatewayLength
    packedSetupValues += port + usernameLength + passwordLength
    packedSetupValues += profile.accessPoint.ssid + profile.accessPoint.key + username + password
    // URL-encode the packed values
    return URLEncoder.encode(packedSetupValues, "UTF-8")

}
