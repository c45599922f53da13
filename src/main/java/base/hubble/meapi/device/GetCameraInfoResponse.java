package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to GetCameraInfoRequest and GetTemperatureDataRequest. The camera sits under "data".
 */
public class GetCameraInfoResponse extends JsonResponse {

	/**
	 * Stays null when the response carries no data object.
	 */
	private CameraInfo data;

	public CameraInfo getData() {
		return data;
	}
}
