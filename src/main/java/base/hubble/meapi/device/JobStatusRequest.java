/*
 * Builds a GET request for the status of a server job, and parses the reply into a
 * JobStatusResponse through getResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class JobStatusRequest extends JsonRequest {

	private static final String JOB_REQUEST_KEY_HTTP_METHOD = "GET";
	/**
	 * The job id fills the whole path before ".json" with no prefix added, so whatever it holds is
	 * appended directly after SERVER_URL.
	 */
	private static final String JOB_REQUEST_KEY_URI_V1 = "%s.json?api_key=%s";

	public JobStatusRequest(String apiKey, String jobID) {
		String url = getURL(apiKey, jobID);
		Map<String, Object> json = new HashMap<String, Object>();

		this.setUrl(PublicDefines.SERVER_URL + url);
		this.setMethod(JOB_REQUEST_KEY_HTTP_METHOD);
		this.setJsonData(json);
	}

	/**
	 * A null job id throws NullPointerException out of the constructor, so no request object is
	 * created.
	 */
	private String getURL(String apiKey, String jobID)
			throws NullPointerException {
		String url = null;
		if(jobID != null){
			url = String.format(JOB_REQUEST_KEY_URI_V1, jobID, apiKey);
		} else {
			throw new NullPointerException("Null Job ID ");
		}
		return url;
	}

	public JobStatusResponse getResponse()throws MalformedURLException,
	SocketTimeoutException, IOException {
		return (JobStatusResponse) this.getResponse(JobStatusResponse.class);
	}

}
