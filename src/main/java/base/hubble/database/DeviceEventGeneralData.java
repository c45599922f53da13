/*
 * Stores one data entry (title, file, image, checksum) of a timeline event as an ActiveAndroid
 * row. The entry is linked to its event only through the stored event ID, which DeviceEvent uses
 * to save and query these rows.
 */
package base.hubble.database;

import base.hubble.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceEventGeneralData")
public class DeviceEventGeneralData extends Model {
	
	@Column(name = "event_id")
	int eventID;
	
	@Column(name = "title")
	String title;
	
	@Column(name = "file")
    String file;
	
	@Column(name = "image")
    String image;
	
	@Column(name = "md5_sum")
    String md5;
	
	public DeviceEventGeneralData()
	{
		super();
	}
	
	/**
	 * The event ID is passed in by the caller rather than read from generalData, since it is what
	 * ties this row to its parent event.
	 */
	public DeviceEventGeneralData(int eventID, Models.GeneralData generalData)
	{
		super();
		this.eventID = eventID;
		this.title = generalData.getTitle();
		this.file = generalData.getFile();
		this.image = generalData.getImage();
		this.md5 = generalData.getMD5Sum();
	}
	
	/**
	 * Matches on title alone, against either a stored row or a serialized Models.GeneralData, so
	 * entries of different events that share a title compare equal.
	 */
	@Override
	public boolean equals (Object o)
	{
		if (o instanceof DeviceEventGeneralData)
		{
			return this.title.equals(((DeviceEventGeneralData) o).getTitle());
		}
		else if(o instanceof Models.GeneralData)
		{
			return this.title.equals(((Models.GeneralData) o).getTitle());
		}
		else return super.equals(o);
	}

	public int getEventID() {
		return eventID;
	}

	public String getTitle() {
		return title;
	}

	public String getFile() {
		return file;
	}

	public String getImage() {
		return image;
	}

	public String getMd5() {
		return md5;
	}
}
