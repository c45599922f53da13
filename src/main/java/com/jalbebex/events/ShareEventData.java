package com.jalbebex.events;

/**
 * The picture to share: where to download it and the title to store it under.
 */
public class ShareEventData {
	private String url;

	private String filename;

	public ShareEventData(String url, String filename) {
		this.url = url;
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public String getFilename() {
		return filename;
	}
}
