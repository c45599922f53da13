/*
 * Persists a camera's remote and local addresses and ports as an ActiveAndroid row, copying them
 * from the serialized device location class of the same simple name. The getters substitute fixed
 * fallback strings when a field is null. Because the fields are public, reading them directly can
 * still give null.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceLocation")
public class DeviceLocation extends Model {

	@Column(name = "remoteIP")
	public String remoteIP;
	
	@Column(name = "remotePort1")
	public String remotePort1;
	
	@Column(name = "localIP")
	public String localIP;
	
	@Column(name = "localPort1")
	public String localPort1;

	public DeviceLocation() {
		super();
	}

	/**
	 * The parameter is fully qualified because this class has the same simple name; a null
	 * argument leaves all four fields null.
	 */
	public DeviceLocation(base.hubble.devices.DeviceLocation serializedDeviceLocation) {
		super();

		if (serializedDeviceLocation != null) {
			this.remoteIP = serializedDeviceLocation.getRemoteIp();
			this.remotePort1 = serializedDeviceLocation.getRemotePort1();
			this.localIP = serializedDeviceLocation.getLocalIp();
			this.localPort1 = serializedDeviceLocation.getLocalPort1();
		}
	}

	public String getRemoteIp() {
		return this.remoteIP == null ? "0.0.0.0" : this.remoteIP;
	}

	public void setRemoteIp(String remoteIP) {
		this.remoteIP = remoteIP;
	}

	public String getRemotePort1() {
		// Returns "6667" when the remote port is unset.
		return this.remotePort1 == null ? "6667" : this.remotePort1;
	}

	public void setRemotePort1(String remotePort1) {
		this.remotePort1 = remotePort1;
	}

	public String getLocalIp() {
		return this.localIP == null ? "0.0.0.0" : this.localIP;
	}

	public void setLocalIp(String localIP) {
		this.localIP = localIP;
	}

	public String getLocalPort1() {
		// Returns "80" when the local port is unset; the setters still store null, so only the
		// getters apply these defaults.
		return this.localPort1 == null ? "80" : this.localPort1;
	}

	public void setLocalPort1(String localPort1) {
		this.localPort1 = localPort1;
	}
}
