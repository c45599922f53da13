/*
 * Gson maps the reply's "data" object here; getData returns null without one.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

public class IsAvailableResponse extends JsonResponse {

	private IsAvailableResponseData data;

	public IsAvailableResponseData getData() {
		return data;
	}
}
