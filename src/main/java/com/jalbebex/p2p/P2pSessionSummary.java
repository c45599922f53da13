package com.jalbebex.p2p;

/**
 * This class contains p2p session summary info.
 * It is used for analytics purpose.
 */
public class P2pSessionSummary {
	/**
	 * Event name and attribute labels for the summary event. These are plain strings, so changing
	 * their text changes the labels any caller reports under.
	 */
	public static final String EVENT_NAME = "P2P Session Summary";
	public static final String ATTR_CONNECTION_TYPE = "Connection Type";
	public static final String ATTR_SUCCESS = "Success";
	public static final String ATTR_FAILURE_REASON = "Failure Reason";
	public static final String ATTR_MOBILE_DATA = "Mobile Data";
	public static final String ATTR_CAMERA_MODEL = "Camera Model";
	public static final String ATTR_CAMERA_FW_VERSION = "Firmware Version";
	public static final String ATTR_CAMERA_P2P_VERSION = "P2P Version";
	
	/**
	 * All fields start as null or false and change only through the setters. A summary created
	 * with just a registration id prints "null" for every other text field.
	 */
	private String mRegistrationId;
	private String mConnectionType;
	private boolean mIsMobileDataEnabled;
	/**
	 * Success is kept as text rather than a boolean; the stream task sets it to "No" when a
	 * session times out.
	 */
	private String mIsSuccess;
	private String mFailureReason;
	private String mCameraModel;
	private String mFwVersion;
	private String mP2pVersion;
	
	/**
	 * @return the registrationId
	 */
	public String getRegistrationId() {
		return mRegistrationId;
	}
	
	/**
	 * @param mRegistrationId the mRegistrationId to set
	 */
	public void setRegistrationId(String mRegistrationId) {
		this.mRegistrationId = mRegistrationId;
	}
	
	/**
	 * @return the connectionType
	 */
	public String getConnectionType() {
		return mConnectionType;
	}
	
	/**
	 * @param connectionType the connectionType to set
	 */
	public void setConnectionType(String connectionType) {
		this.mConnectionType = connectionType;
	}
	
	/**
	 * @return the mIsMobileDataEnabled
	 */
	public boolean isMobileDataEnabled() {
		return mIsMobileDataEnabled;
	}
	
	/**
	 * @param isMobileDataEnabled the mIsMobileDataEnabled to set
	 */
	public void setIsMobileDataEnabled(boolean isMobileDataEnabled) {
		this.mIsMobileDataEnabled = isMobileDataEnabled;
	}
	
	/**
	 * @return the failureReason
	 */
	public String getFailureReason() {
		return mFailureReason;
	}
	
	/**
	 * @param failureReason the mFailureReason to set
	 */
	public void setFailureReason(String failureReason) {
		this.mFailureReason = failureReason;
	}
	
	/**
	 * @return the mIsSuccess
	 */
	public String getIsSuccess() {
		return mIsSuccess;
	}
	
	/**
	 * @param isSuccess the mIsSuccess to set
	 */
	public void setIsSuccess(String isSuccess) {
		this.mIsSuccess = isSuccess;
	}
	
	/**
	 * @return the cameraModel
	 */
	public String getCameraModel() {
		return mCameraModel;
	}
	
	/**
	 * @param cameraModel the cameraModel to set
	 */
	public void setCameraModel(String cameraModel) {
		this.mCameraModel = cameraModel;
	}
	
	/**
	 * @return the p2pVersion
	 */
	public String getP2pVersion() {
		return mP2pVersion;
	}
	
	/**
	 * @param p2pVersion the p2pVersion to set
	 */
	public void setP2pVersion(String p2pVersion) {
		this.mP2pVersion = p2pVersion;
	}
	
	/**
	 * @return the fwVersion
	 */
	public String getFwVersion() {
		return mFwVersion;
	}
	
	/**
	 * @param fwVersion the fwVersion to set
	 */
	public void setFwVersion(String fwVersion) {
		this.mFwVersion = fwVersion;
	}
	
	/**
	 * Any connection other than mobile data is reported as "/WiFi"; both suffixes start with a
	 * slash.
	 */
	public static String getConnectionTypeSuffix(boolean isMobileDataConnected){
		return isMobileDataConnected? "/Data" : "/WiFi";
	}
	
	@Override
	public String toString() {
		// %d needs an integer, so the mobile-data flag prints as 1 or 0.
		return String.format("Reg id %s, connection type %s, isMobileData? %d, isSuccess? %s, failure reason %s, camera model %s, p2p ver %s, fw ver %s", 
				mRegistrationId,
				mConnectionType,
				(mIsMobileDataEnabled? 1 : 0),
				mIsSuccess,
				mFailureReason,
				mCameraModel,
				mP2pVersion,
				mFwVersion);
		
	}
}
