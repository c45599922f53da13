/*
 * A reply whose payload Gson reads from the "data" key.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to CheckStatusRequest and CheckSensorOnlineRequest.
 */
public class CheckStatusResponse extends JsonResponse {

	/**
	 * Stays null when the reply carries no data object.
	 */
	private CheckStatusResponseData data;

	public CheckStatusResponseData getData() {
		return data;
	}
}
