package com.jalbebex.events;

/**
 * An EventBus message: a type and an optional extra whose class depends on the type.
 */
public class MessageEvent {
	/** extra: ShareEventData, the picture to download and share. */
	public static final int DOWNLOAD_AND_SHARE_IMAGE = 1;

	/** The event log has shown its first events. */
	public static final int SHOW_EVENT_LOG_SHOWCASE = 2;

	private int type;

	private Object extra;

	public MessageEvent(int type) {
		this.type = type;
	}

	public MessageEvent(int type, Object extra) {
		this.type = type;
		this.extra = extra;
	}

	public int getType() {
		return type;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}
}
