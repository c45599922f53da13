package base.hubble.meapi.device;

/**
 * One event of a device's timeline. Only its clips are mapped, from the "data" array, each with
 * the snapshot URL under "image".
 */
public class TimelineEvent {

	/**
	 * Stays null when the event carries no data array.
	 */
	private TimelineEventData[] data;

	public TimelineEventData[] getData() {
		return data;
	}

	public static class TimelineEventData {
		private String image;

		public String getImage() {
			return image;
		}
	}
}
