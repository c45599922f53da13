/*
 * Holds two string attributes of a camera, badblock and p2p_protocol, with a getter and setter for
 * each; it is reached through CameraInfo.getAttributes.
 */
package base.hubble.meapi.device;

public class Attributes {
	private String badblock;
	private String p2p_protocol;

	public String getBadblock() {
		return badblock;
	}

	public void setBadblock(String badblock) {
		this.badblock = badblock;
	}

	public String getP2p_protocol() {
		return p2p_protocol;
	}

	public void setP2p_protocol(String p2p_protocol) {
		this.p2p_protocol = p2p_protocol;
	}
}
