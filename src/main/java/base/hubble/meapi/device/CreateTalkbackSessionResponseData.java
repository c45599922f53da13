package base.hubble.meapi.device;

/**
 * Holder for a talkback session's registration id, session key and stream id. Each value stays
 * null until it is set.
 */
public class CreateTalkbackSessionResponseData {

	private String registration_id;
	private String session_key;
	private String stream_id;
	/**
	 * @return the registration_id
	 */
	public String getRegistration_id() {
		return registration_id;
	}
	/**
	 * @param registration_id the registration_id to set
	 */
	public void setRegistration_id(String registration_id) {
		this.registration_id = registration_id;
	}
	/**
	 * @return the session_key
	 */
	public String getSession_key() {
		return session_key;
	}
	/**
	 * @param session_key the session_key to set
	 */
	public void setSession_key(String session_key) {
		this.session_key = session_key;
	}
	/**
	 * @return the stream_id
	 */
	public String getStream_id() {
		return stream_id;
	}
	/**
	 * @param stream_id the stream_id to set
	 */
	public void setStream_id(String stream_id) {
		this.stream_id = stream_id;
	}

}
