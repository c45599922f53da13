/*
 * Reports a "Camera Pair" analytics event describing one camera setup attempt: whether it
 * succeeded, the camera model, its firmware version and, on failure, a reason. Callers set these
 * on the shared instance, and trackEvent sends them and restores the defaults, so values do not
 * carry into the next attempt.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton
 */
public class CameraPairEvent extends LocalyticsEvent {
	private static final String TAG = "CameraPairEvent";
	
	public static final class Attributes {
		public static final String Success = "Success";
		public static final String CameraModel = "Camera Model";
		public static final String FirmwareVersion = "Firmware Version";
		public static final String FailureReason = "Failure Reason";
	}
	
	public static enum FailureReason {
		START_SCAN_FAILED ("Start scan failed"),
		CONNECT_TO_CAMERA_FAILED ("Failed to connect to camera"),
		SEND_DATA_TO_CAMERA_FAILED ("Failed to send configuration data to camera"),
		CONNECT_TO_HOME_WIFI_FAILED ("Failed to connect to router"),
		SCAN_CAMERA_FAILED ("Failed to find camera"),
		CAMERA_DOES_NOT_HAVE_SSID ("Camera cannot the locate router"),
		FW_UPGRADE_FAILED ("Firmware upgrade failed"),
		ADD_CAM_FAILED_WITH_DESC ("This camera is not registered"),
		CAM_FW_VERSION_OUTDATED ("The camera FW version is outdated and is not supported"),
		OTHERS ("Failed to add camera into your account");
		
		private String _name;
		
		private FailureReason(String name) {
			_name = name;
		}
		
		public String getName() { return _name; }
	}
	
	private static CameraPairEvent instance = null;
	/**
	 * With these defaults, an attempt tracked without any setter calls reports Success as No,
	 * model and firmware as "Others", and no failure reason.
	 */
	private boolean isSuccess = false;
	private String cameraModel = "Others";
	private String firmwareVersion = "Others";
	private FailureReason failureReason = null;
	
	@Override
	protected String getEventName() {
		return "Camera Pair";
	}
	
	public static CameraPairEvent getInstance() {
		if (instance == null) {
			instance = new CameraPairEvent();
		}
		
		return instance;
	}
	
	public void reset() {
		isSuccess = false;
		cameraModel = "Others";
		firmwareVersion = "Others";
		failureReason = null;
	}
	
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	/**
	 * Null or empty input is ignored, keeping the earlier value or the "Others" default.
	 */
	public void setCameraModel(String cameraModel) {
		if (!TextUtils.isEmpty(cameraModel)) {
			this.cameraModel = cameraModel; 
		}
	}
	
	/**
	 * Same rule as setCameraModel: null or empty input leaves the stored version unchanged.
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		if (!TextUtils.isEmpty(firmwareVersion)) {
			this.firmwareVersion = firmwareVersion;
		}
	}
	
	public void setFailureReason(FailureReason failureReason) {
		this.failureReason = failureReason;
	}
	
	/**
	 * Success is written as the Yes or No label from YesNoValues. Model and firmware are always
	 * present, and the failure reason only when it is set. The event is always sent, and reset
	 * then runs.
	 */
	public void trackEvent() {
		Map<String, String> attributes = new HashMap<String, String>();
		
		// Set attributes
		attributes.put(Attributes.Success, isSuccess ? YesNoValues.Yes.getName() : YesNoValues.No.getName());
		
		attributes.put(Attributes.CameraModel, cameraModel);
		
		attributes.put(Attributes.FirmwareVersion, firmwareVersion);
		
		if (failureReason != null) {
			attributes.put(Attributes.FailureReason, failureReason.getName());
		}
		
		super.trackEvent(attributes);
		
		reset();
	}
}
