package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to GetRecordedVideosRequest. The event's clips sit under "data".
 */
public class GetRecordedVideosResponse extends JsonResponse {

	/**
	 * Stays null when the response carries no data array.
	 */
	private Playlist[] data;

	public Playlist[] getData() {
		return data;
	}
}
