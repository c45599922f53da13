package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to JobStatusRequest. The job's state, status and output sit under "data", as in the v5
 * create_session reply.
 */
public class JobStatusResponse extends JsonResponse {

	/**
	 * Stays null when the response carries no data object.
	 */
	private CreateSessionKeyResponse3.CreateSessionKeyResponseData3 data;

	public CreateSessionKeyResponse3.CreateSessionKeyResponseData3 getData() {
		return data;
	}
}
