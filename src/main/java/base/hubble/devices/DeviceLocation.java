package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for a device's "device_location". The values are kept as strings, ports included;
 * a key missing from the JSON leaves its getter returning null.
 */
public class DeviceLocation implements Serializable {

    @SerializedName("remote_ip") String remoteIp;
    @SerializedName("remote_port_1") String remotePort1;
    @SerializedName("local_ip") String localIp;
    @SerializedName("local_port_1") String localPort1;

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getRemotePort1() {
        return remotePort1;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLocalPort1() {
        return localPort1;
    }
}
