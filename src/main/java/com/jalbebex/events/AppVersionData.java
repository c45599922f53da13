/*
 * Plain holder for an app version string and its release notes; both stay null until their setters
 * are called.
 */
package com.jalbebex.events;

public class AppVersionData {
	private String versionText;

	private String releaseNotes;
	
	public String getVersionText() {
		return versionText;
	}

	public void setVersionText(String versionText) {
		this.versionText = versionText;
	}

	public String getReleaseNotes() {
		return releaseNotes;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}

	
}
