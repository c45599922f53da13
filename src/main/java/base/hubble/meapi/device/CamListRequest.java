/*
 * Builds a GET request that lists one kind of camera (own, public or shared) for the given API
 * key. It sends no body, and getResponse reads the reply as a CamListResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class CamListRequest extends JsonRequest {

	public static enum CamListType {
		OWN, PUBLIC, SHARED
	}

	private static final String OWN_CAM_URL = "/v1/devices/own.json?api_key=%s";
	private static final String PUBLIC_CAM_URL = "/v1/devices/public.json?api_key=%s";
	private static final String SHARED_CAM_URL = "/v1/devices/shared.json?api_key=%s";

	private static final String CAM_LIST_HTTP_METHOD = "GET";

	/**
	 * The own-devices URL is the default and only PUBLIC or SHARED replace it, so a null type also
	 * lists the caller's own cameras.
	 */
	public CamListRequest(String apiKey, CamListType type) {
		String url = String.format(OWN_CAM_URL, apiKey);
		if (type == CamListType.PUBLIC) {
			url = String.format(PUBLIC_CAM_URL, apiKey);
		} else if (type == CamListType.SHARED) {
			url = String.format(SHARED_CAM_URL, apiKey);
		}

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(CAM_LIST_HTTP_METHOD);
	}

	public CamListResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (CamListResponse)getResponse(CamListResponse.class);
	}
}
