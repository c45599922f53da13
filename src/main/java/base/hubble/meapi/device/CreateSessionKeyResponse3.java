/*
 * Reply to CreateSessionKeyRequest3: data holds a state, a numeric status, a job id and an output
 * with a reason, an RTMP URL and a device status. getUrl reads the URL through output, so callers
 * do not need to check output themselves.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

public class CreateSessionKeyResponse3 extends JsonResponse {
	public class CreateSessionV5Output {
		private String reason;
		private String rtmp_url;
		private String deviceStatus;

		public String getRtmp_url() {
			return rtmp_url;
		}

		public String getReason() {
			return reason;
		}

		public String getDeviceStatus() {
			return deviceStatus;
		}
	}

	public class CreateSessionKeyResponseData3 {
		private CreateSessionV5Output output;
		private String state;
		private int status;
		/**
		 * The path of the job this reply started, as JobStatusRequest takes it.
		 */
		private String job_id;

		public CreateSessionV5Output getOutput() {
			return output;
		}

		public int getStatus() {
			return status;
		}

		public String getState() {
			return state;
		}

		public String getJob_id() {
			return job_id;
		}

		public String getUrl() {
			// Returns null instead of throwing when output is absent; otherwise it returns
			// output's rtmp_url, which may itself be null.
			return output != null ? output.getRtmp_url(): null;
		}
	}
	/**
	 * Null until filled, so callers of getData must check it before calling getUrl.
	 */
	private CreateSessionKeyResponseData3 data;

	public CreateSessionKeyResponseData3 getData() {
		return data;
	}
}
