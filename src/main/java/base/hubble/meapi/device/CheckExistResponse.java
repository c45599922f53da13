package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to CheckExistRequest. data.exist tells whether the device belongs to the account.
 */
public class CheckExistResponse extends JsonResponse {

	private CheckExistResponseData data;

	/**
	 * False when the reply carries no data object.
	 */
	public boolean isExist() {
		return data != null && data.exist;
	}

	private static class CheckExistResponseData {
		private boolean exist;
	}
}
