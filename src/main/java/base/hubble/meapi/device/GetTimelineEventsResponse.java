package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Reply to GetTimelineEventsRequest. The events sit under data.events.
 */
public class GetTimelineEventsResponse extends JsonResponse {

	private GetTimelineEventsResponseData data;

	/**
	 * Never null: a reply without data or without events gives an empty array.
	 */
	public TimelineEvent[] getEvents() {
		if (data == null || data.events == null) {
			return new TimelineEvent[0];
		}
		return data.events;
	}

	private static class GetTimelineEventsResponseData {
		private TimelineEvent[] events;
	}
}
