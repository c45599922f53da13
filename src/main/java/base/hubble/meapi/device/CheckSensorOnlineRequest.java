package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class CheckSensorOnlineRequest extends JsonRequest {

	/**
	 * This is prefixed with STATUS_SERVER_URL, not SERVER_URL. The mac is appended after a literal
	 * "00" in client_id.
	 */
	private static final String CHECK_ONLINE_SENSOR_URL = "/v1/devices/status?client_id=00%s";
	public CheckSensorOnlineRequest(String apiKey, String mac) {
		String url = String.format(CHECK_ONLINE_SENSOR_URL, mac);
		setUrl(PublicDefines.STATUS_SERVER_URL + url);
		// GET with no JSON body.
		setMethod("GET");
	}

	public CheckStatusResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (CheckStatusResponse)getResponse(CheckStatusResponse.class);
	}
}
