/*
 * Builds the "App Error" analytics event from state kept on one shared instance. Callers fill in
 * an error type, message, screen pair and camera model through the setters or the two
 * onXxxCmdFailed shortcuts. trackEvent then copies the values that are set into an attribute map
 * for LocalyticsEvent.trackEvent and clears everything. The nested enums supply the readable
 * attribute values, and Attributes supplies the keys.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton
 */
public class AppErrorEvent extends LocalyticsEvent {
	public static final class Attributes {
		public static final String Type = "Type of Error";
		public static final String Message = "Message";
		public static final String Screen = "Screen Where Error Occurred";
		public static final String PreviousScreen = "Previous Screen";
		public static final String CameraModel = "Camera Model";
	}
	
	public static enum Type {
		SETUP ("Setup"),
		STUN_CMD_FAILED ("STUN command failed"),
		LOCAL_CMD_FAILED ("Local command failed"),
		P2P_RELAY_CMD_FAILED ("P2P relay command failed"),
		P2P_LOCAL_CMD_FAILED ("P2P local command failed"),
		P2P_REMOTE_CMD_FAILED ("P2P remote command failed");
		
		private String _name;
		
		private Type(String name) {
			_name = name;
		}
		
		public String getName() { return _name; }
	}
	
	public static enum Message {
		ServerError("A server error has occurred"),
		ServerUnreachable("Server unreachable");
		
		private String _name;
		
		private Message(String name) {
			_name = name;
		}
		
		public String getName() { return _name; }
	}
	
	public static enum Screen {
		GETTING_START ("Getting Start"),
		LOGIN			("Login"), 
		REGISTRATION	("Registration"),
		FORGOT_PWD			("Forgot Password"),
		CAMERA_LIST			("Camera List"),
		ACCOUNT_SETTING		("Account Setting"),
		CAMERA_SETTING		("Camera Setting"),
		HELP				("Help"),
		LIVE_STREAMING		("Live Streaming"),
		CAMERA_EVENT_LOG		("Camera Event Logs"),
		SENSOR_EVENT_LOG		("Sensor Event Logs"),
		PATROL 	("Patrol"),
		VIDEO_PLAYBACK  ("Video Playback"),
		ADD_DEVICE ("Add device");
		
		private String _name;
		
		private Screen(String name) {
			_name = name;
		}
		
		public String getName() { return _name; }
	}
	
	private static AppErrorEvent instance = null;
	/**
	 * Type gates sending: trackEvent posts nothing while it is null. These defaults match the ones
	 * reset restores.
	 */
	private Type type = null;
	private Message message = null;
	private Screen screen = null;
	private Screen previousScreen = null;
	private String cameraModel = "Others";
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object, so state
	 * set by one caller is seen by the others until the event is tracked.
	 */
	public static AppErrorEvent getInstance() {
		if (instance == null) {
			instance = new AppErrorEvent();
		}
		
		return instance;
	}
	
	@Override
	protected String getEventName() {
		return "App Error";
	}
	
	public void reset() {
		type = null;
		message = null;
		screen = null;
		previousScreen = null;
		cameraModel = "Others";
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	public void setMessage(Message message) {
		this.message = message;
	}
	
	/**
	 * Moves the current screen into previousScreen before storing the new one; e.g.
	 * setScreen(LOGIN) then setScreen(CAMERA_LIST) leaves previousScreen = LOGIN and screen =
	 * CAMERA_LIST. A later setPreviousScreen call overrides that shift.
	 */
	public void setScreen(Screen screen) {
		this.previousScreen = this.screen;
		this.screen = screen;
	}
	
	public void setPreviousScreen(Screen previousScreen) {
		this.previousScreen = previousScreen;
	}
	
	public void setCameraModel(String cameraModel) {
		this.cameraModel = cameraModel;
	}
	
	/**
	 * Sends at once with whatever screen, previous screen and camera model were set earlier, and
	 * reset then clears them.
	 */
	public void onStunCmdFailed(Message message) {
		this.type = Type.STUN_CMD_FAILED;
		this.message = message;
		
		trackEvent();
	}
	
	public void onLocalCmdFailed(Screen screen, Screen previousScreen, String cameraModel, Message message) {
		type = Type.LOCAL_CMD_FAILED;
		this.message = message;
		this.screen = screen;
		this.previousScreen = previousScreen;
		// A null or empty model keeps the current value, which is "Others" after a reset.
		if (!TextUtils.isEmpty(cameraModel)) {
			this.cameraModel = cameraModel; 
		}
		
		trackEvent();
	}
	
	/**
	 * A missing message or screen is left out of the map, while Camera Model is always included.
	 * reset runs even when type is null, so values set without a type are discarded unsent.
	 */
	public void trackEvent() {
		if (type != null) {
			Map<String,String> attributes = new HashMap<String,String>();
			attributes.put(Attributes.Type, type.getName());
			
			if (message != null) {
				attributes.put(Attributes.Message, message.getName());
			}
			
			if (screen != null) {
				attributes.put(Attributes.Screen, screen.getName());
			}
			
			if (previousScreen != null) {
				attributes.put(Attributes.PreviousScreen, previousScreen.getName());
			}
			
			attributes.put(Attributes.CameraModel, cameraModel);
			
			super.trackEvent(attributes);
		}
		
		reset();
	}
}
