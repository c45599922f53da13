package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to the own, public and shared camera lists. The cameras sit under "data".
 */
public class CamListResponse extends JsonResponse {

	/**
	 * Stays null when the response carries no data array.
	 */
	private CameraInfo[] data;

	public CameraInfo[] getData() {
		return data;
	}
}
