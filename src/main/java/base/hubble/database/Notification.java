package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A notification the app has shown, kept so the notification list can be rebuilt. Api saves one
 * per incoming event and clears them all together.
 */
@Table(name = "Notification")
public class Notification extends Model {

	// The message as shown on the notification panel, with the device name in <b> tags.
	@Column(name = "eventMessage")
	public String eventMessage;

	public Notification() {
		super();
	}

	public Notification(String eventMessage) {
		super();
		this.eventMessage = eventMessage;
	}

	public String getEventMessage() {
		return this.eventMessage;
	}
}
