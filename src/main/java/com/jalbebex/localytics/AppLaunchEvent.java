/*
 * Reports an "App Launch" analytics event naming where the launch came from. setComeFrom stores
 * the source's label on the shared instance and ignores null, so an earlier source survives.
 * trackEvent sends only when a label is present and clears it afterwards; with no label it does
 * nothing.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AppLaunchEvent extends LocalyticsEvent {
	public static final class Attributes {
		public static final String Source = "Source";
	}
	
	public static enum Source {
		PushNotification("Push notification"),
		DirectOffApps("Direct off apps page");
		
		private String _name;
		
		private Source(String name) {
			_name = name;
		}
		
		public String getName() { return _name; }
	}

	private static AppLaunchEvent instance = null;
	private String comeFrom = null;
	
	@Override
	protected String getEventName() {
		return "App Launch";
	}
	
	public static AppLaunchEvent getInstance() {
		if (instance == null) {
			instance = new AppLaunchEvent();
		}
		
		return instance;
	}
	
	public void reset() {
		comeFrom = null;
	}

	public void setComeFrom(Source source) {
		if (source != null) {
			this.comeFrom = source.getName();
		}
	}
	
	public void trackEvent()  {
		if (!TextUtils.isEmpty(comeFrom)) {
			Map<String,String> attributes = new HashMap<String,String>();
			// Set attributes
			attributes.put(Attributes.Source, comeFrom);
			
			super.trackEvent(attributes);
			
			reset();
		}
	}
}
