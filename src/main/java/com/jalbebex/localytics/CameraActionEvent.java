/*
 * Reports "Camera Action" analytics events either one at a time or from a batch of actions
 * collected on the shared instance.
 */
package com.jalbebex.localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton
 */

public class CameraActionEvent extends LocalyticsEvent {
	public static final class Attributes {
		public static final String Action = "Action";
	}
	
	public static enum Action {
		ViewCamera				("View Camera"),
		TookSnapshots			("Took Snapshots"),
		ManualRecording			("Performed Manual Recording Recordings"),
		PanTiltZoom 			("Pan, Tilt, Zoom"),
		UseMicrophone			("Use Microphone"),
		LullabyePlayed			("Lullabye Played"),
		SelectThermometer		("Select Thermometer"),
		RecordingOnOff			("Recording On/Off"),
		MotionDetectionOnOff	("Motion Detection On/Off"),
		SoundDetectionOnOff		("Sound Detection On/Off"),
		LowTemperatureOnOff		("Below Temperature On/Off"),
		HighTemperatureOnOff	("Above Temperature On/Off");
		
		private String _name;
		
		private Action(String name) {
			_name = name;
		}
		
		public String getName() { return _name; }
	}
	
	private static CameraActionEvent instance = null;
	/**
	 * Null until the first addAction, and set back to null after each batch is tracked or cleared.
	 */
	private ArrayList<Action> actions = null;
			
	@Override
	protected String getEventName() {
		return "Camera Action";
	}
	
	public static CameraActionEvent getInstance() {
		if (instance == null) {
			instance = new CameraActionEvent();
		}
		
		return instance;
	}

	/**
	 * The contains check skips an action already collected, so each Action is held at most once,
	 * in the order it was first added.
	 */
	public void addAction(Action action) {
		if (actions == null) {
			actions = new ArrayList<CameraActionEvent.Action>();
		}
		
		if (!actions.contains(action)) {
			actions.add(action);
		}
	}
	
	/**
	 * Does nothing while no actions are collected; otherwise it sends one event and drops the
	 * batch, so the next addAction starts a new list.
	 */
	public void trackEvent() {
		if (actions != null && actions.size() > 0) {
			Map<String,String> attributes = new HashMap<String,String>();
			// Set attributes
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) != null) {
					attributes.put(Attributes.Action, actions.get(i).getName());
				}
			}
			
			super.trackEvent(attributes);
			
			actions.clear();
			actions = null;
		}
	}
	
	/**
	 * Sends a single action immediately and leaves the collected batch untouched; null is ignored.
	 */
	public void trackEvent(Action action) {
		if (action != null) {
			Map<String,String> attributes = new HashMap<String,String>();
			// Set atrribute
			attributes.put(Attributes.Action, action.getName());
			
			super.trackEvent(attributes);
		}
	}
	
	/**
	 * Discards the collected actions without sending anything.
	 */
	public void clear() {
		if (actions != null) {
			actions.clear();
			actions = null;
		}
	}
}
