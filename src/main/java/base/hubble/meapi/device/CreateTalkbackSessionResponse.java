/*
 * A reply whose payload Gson reads from "data"; getData returns null without it.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

public class CreateTalkbackSessionResponse extends JsonResponse {

	private CreateTalkbackSessionResponseData data;

	public CreateTalkbackSessionResponseData getData() {
		return data;
	}
}
