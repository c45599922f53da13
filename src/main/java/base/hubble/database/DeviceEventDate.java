package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Calendar;
import java.util.GregorianCalendar;

@Table (name = "DeviceEventDate")
public class DeviceEventDate extends Model {
	
	// The date is unique with REPLACE, so there is at most one row per day.
	@Column(name = "date", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	long date;
	
	@Column(name = "event_count")
	int eventCount;
	
	@Column(name = "query_completed")
	boolean queryCompleted;
	
	public DeviceEventDate()
	{
		super();
	}

	public DeviceEventDate(long date, int eventCount, boolean queryCompleted) {
		super();
		// The date is normalized to local midnight, so every time within one day maps to the same
		// key.
		this.date = adjustDateToBeginningOfDay(date);
		this.eventCount = eventCount;
		this.queryCompleted = queryCompleted;
	}
	
	// Uses the default time zone, for both the split into fields and the rebuilt midnight.
	private long adjustDateToBeginningOfDay(long eventDate) {
		/*
		 * Returns midnight (local time) of the day containing the given time.
		 */
		GregorianCalendar gregsCalendar = new GregorianCalendar();
		gregsCalendar.setTimeInMillis(eventDate);
		int year = gregsCalendar.get(Calendar.YEAR);
		int month = gregsCalendar.get(Calendar.MONTH);
		int day = gregsCalendar.get(Calendar.DAY_OF_MONTH);
		
		GregorianCalendar startOfDay = new GregorianCalendar(year, month, day);
		
		return startOfDay.getTimeInMillis();
	}
	
	public long getEventDate() {
		return date;
	}
	
	public boolean getQueryCompleted() {
		return queryCompleted;
	}
	
	public void setQueryCompleted(boolean isComplete) {
		queryCompleted = isComplete;
	}
	
	// This overloads equals rather than overriding it. It is true for times on the same local
	// day, which lasts 23 or 25 hours when the clock shifts.
	public boolean equals(long otherEventDate)
	{
		return adjustDateToBeginningOfDay(otherEventDate) == date;
	}
}
