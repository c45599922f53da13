package com.syvalia.playback;

import base.hubble.meapi.device.TimelineEvent;

public interface LoadPlaylistListener {
	/**
	 * notify that we have downloaded the playlist and are starting (attempting) to display this activity
	 * @param startedFrom the timelineEvent/BabyTimelineEvent that we are just about to playback
	 * @param playlist the complete playlist
	 */
	void onRemoteCallSucceeded(TimelineEvent startedFrom, TimelineEvent [] playlist);
	/**
	 * Counterpart to onRemoteCallSucceeded; the meaning of errorCode is set by whoever calls it.
	 */
	void onRemoteCallFailed(int errorCode);
}
