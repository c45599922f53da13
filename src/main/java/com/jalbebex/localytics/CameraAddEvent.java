/*
 * Reports a "Camera Add" analytics event carrying an optional Yes/No action and an optional
 * advisory message, both held on the shared instance until tracked.
 */
package com.jalbebex.localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton
 */
public class CameraAddEvent extends LocalyticsEvent {
	public static final class Attributes {
		public static final String Action = "Action";
		public static final String Message = "Message";
	}
	
	public static enum Action {
		Yes		("Yes"), 
		No		("No");

		private String _name;

		private Action(String name) {
			_name = name;
		}

		public String getName() { return _name; }
	}
	
	public static enum Message {
		TurnOnWifi ("Turn on Wi-fi"), 
		TurnOffSmartNetworkSwitch ("Turn off smart network switch");

		private String _name;

		private Message(String name) {
			_name = name;
		}

		public String getName() { return _name; }
	}
	
	private static CameraAddEvent instance = null;
	private Action action = null;
	private Message message = null;
	
	@Override
	protected String getEventName() {
		return "Camera Add";
	}
	
	public static CameraAddEvent getInstance() {
		if (instance == null) {
			instance = new CameraAddEvent();
		}
		
		return instance;
	}
	
	/**
	 * Clears both values so the next event starts empty.
	 */
	public void reset() {
		action = null;
		message = null;
	}

	public void setAction(Action action) {
		this.action = action;
	}
	
	public void setMessage(Message message) {
		this.message = message;
	}
	
	/**
	 * Unset values are left out, but the event is sent even when both are null, with an empty
	 * attribute map; reset then runs in every case.
	 */
	public void trackEvent() {
		Map<String, String> attributes = new HashMap<String, String>();
		
		// Set attributes
		if (action != null) {
			attributes.put(Attributes.Action, action.getName());
		}
		
		if (message != null) {
			attributes.put(Attributes.Message, message.getName());
		}
		
		super.trackEvent(attributes);
		
		reset();
	}
}
