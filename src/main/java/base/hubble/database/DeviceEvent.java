/*
 * Stores timeline events as ActiveAndroid rows keyed by event ID, together with their per-event
 * data rows. The converting constructor copies a Models.TimelineEvent, records the phone's current
 * zone name, and writes the event's data rows at once in one transaction. getData later reads
 * those rows back by the same event ID, so the link between event and data is that ID rather than
 * a row id.
 */
package base.hubble.database;

import base.hubble.Models;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Table(name = "DeviceEvent")
public class DeviceEvent extends Model {
	
	/**
	 * The unique constraint with REPLACE means saving a second row with the same event ID
	 * overwrites the earlier row instead of failing.
	 */
	@Column(name = "event_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	int eventID;
	
	@Column(name = "alert")
	int alert;
	
	@Column(name = "value")
	String value;
	
	@Column(name = "alert_name")
    String alertName;
	
	@Column(name = "device_registration_id")
    String deviceRegistrationID;
	
	/**
	 * Epoch milliseconds, taken from the source timestamp with getTime().
	 */
	@Column(name = "time_stamp")
    long timeStamp;
	
	@Column(name = "storage_mode")
    int storage;
	
	@Column(name = "device_name")
    String deviceName;
	
	@Column(name = "local_time_zone")
    String localTimeZone;
	
	public DeviceEvent()
	{
		super();
	}
	
	public DeviceEvent(Models.TimelineEvent serializedEvent)
    {
        if (serializedEvent!=null)
        {
            this.eventID = serializedEvent.getId();
            this.alert = serializedEvent.getAlert();
            this.value = serializedEvent.getValue();
            this.alertName = serializedEvent.getAlertName();
            this.deviceRegistrationID = serializedEvent.getDeviceRegistrationId();
            // Note that this converts the source Date to epoch milliseconds.
            this.timeStamp = serializedEvent.getTimestamp().getTime();
            this.storage = serializedEvent.getStorage_mode();
            
            Models.Device device = serializedEvent.getDevice();
            if (device != null) 
            {
            	this.deviceName = device.getName();
            }
            
            // The zone is the phone's default at construction time, not the zone of the event
            // itself. getName gives the zone's display name at this instant, which can differ
            // between standard and daylight time.
            DateTime dt = new DateTime(new Date());

			DateTimeZone zone = dt.getZone();
			localTimeZone = zone.getName(dt.getMillis());
			
            // This runs inside the constructor, so the data rows are written before, and apart
            // from, any save of this event.
            buildDataList(serializedEvent.getData());
        }
    }
	
	/**
	 * Two events are equal when their event IDs match, whether the other object is a stored row or
	 * a serialized TimelineEvent; other types fall back to Model equality.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof DeviceEvent)
    	{
			return (this.eventID == ((DeviceEvent) o).getEventID());
    	}
    	else if (o instanceof Models.TimelineEvent)
    	{
    		return (this.eventID == ((Models.TimelineEvent) o).getId());
    	}
    	else return super.equals(o);
	}
	
	/**
	 * Builds every data object first and then saves them all inside one transaction. If any save
	 * throws, the finally block ends the transaction without success and none of them are kept. A
	 * null list writes nothing.
	 */
	private void buildDataList (List<Models.GeneralData> dataList)
    {
    	if (dataList!=null)
        {
    		List<DeviceEventGeneralData> newDataList;
    		newDataList = new ArrayList<>();

            for (Models.GeneralData generalData : dataList) 
            {
            	DeviceEventGeneralData deviceEventGeneralData = new DeviceEventGeneralData(this.eventID, generalData);
            	newDataList.add(deviceEventGeneralData);
            }
            
            ActiveAndroid.beginTransaction();
            try {
   			 
            	for (DeviceEventGeneralData data : newDataList)
                {
                	data.save();
                }
            	
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

	public int getEventID() {
		return eventID;
	}

	public int getAlert() {
		return alert;
	}

	public String getValue() {
		return value;
	}

	public String getAlertName() {
		return alertName;
	}

	public String getDeviceRegistrationID() {
		return deviceRegistrationID;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getStorage() {
		return storage;
	}
	
	/**
	 * Queries the data table on each call by event_id, so it returns only rows already saved for
	 * this event ID, possibly none.
	 */
	public List<DeviceEventGeneralData> getData()
	{
		return new Select().from(DeviceEventGeneralData.class).where("event_id = ?", this.eventID).execute();
	}

	public String getDeviceName() {
		return deviceName;
	}
	
}
