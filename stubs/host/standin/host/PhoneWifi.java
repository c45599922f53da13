// Part of the start's host (plays the phone): the phone's Wi-Fi, Robolectric's own with one change.
// Joining a network (as the app joins a camera's access point) makes 127.0.0.1, where the camera
// stand-in listens, the DHCP gateway; Robolectric's join writes 127.0.0.1 in the reverse of the
// byte order DhcpInfo holds. Registered in robolectric.properties. No app logic lives here.
package standin.host;

import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {

    @Implementation
    @Override
    protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
        super.connect(config, listener);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, lowest byte first
        setDhcpInfo(dhcp);
    }
}
