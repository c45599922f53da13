/*
 * Persists a device's alert and streaming settings as one ActiveAndroid table row, and maps the
 * same fields from short Gson JSON keys. All eleven values are kept as Strings, thresholds
 * included, so any numeric parsing is left to callers. A copy constructor builds a fresh row
 * object from another instance, and only the storage mode can be changed afterward.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Each field carries two separate names: the Column name fixes the database column and the
 * SerializedName fixes the JSON key. Renaming a Java field therefore changes neither.
 */
@Table(name = "Attributes")
public class Attributes extends Model implements Serializable {
	@Column(name = "motion_status")
	@SerializedName("ms")
	String motion_status;
	
	@Column(name = "motion_sensitivity")
	@SerializedName("me")
	String motion_sensitivity;
	
	@Column(name = "sound_status")
	@SerializedName("vs")
	String sound_status;
	
	@Column(name = "sound_sensitivity")
	@SerializedName("vt")
	String sound_sensitivity;
	
	@Column(name = "high_temp_status")
	@SerializedName("hs")
	String high_temp_status;
	
	/**
	 * The column here is named high_tem_threshold while its JSON key is ht, so queries must use
	 * that exact column spelling.
	 */
	@Column(name = "high_tem_threshold")
	@SerializedName("ht")
	String high_tem_threshold;
	
	@Column(name = "low_temp_status")
	@SerializedName("ls")
	String low_temp_status;
	
	@Column(name = "low_temp_threshold")
	@SerializedName("lt")
	String low_temp_threshold;
	
	@Column(name = "storage_mode")
	@SerializedName("storage_mode")
	String storage_mode;
	
	@Column(name = "p2p_protocol")
	@SerializedName("p2p_protocol")
	String p2p_protocol;
	
	@Column(name = "streammode")
	@SerializedName("streammode")
	String streammode;
	
	public Attributes() {
	}
	/**
	 * Copies all eleven fields through the getters; a null argument leaves every field null. The
	 * copy gets none of the source's row identity, since only these fields are assigned.
	 */
	public Attributes(Attributes serializedAttributes)
	{
		if (serializedAttributes!=null)
	    {
			this.motion_status = serializedAttributes.getMotionStatus();
			this.motion_sensitivity = serializedAttributes.getMotionSensitivity();
			this.sound_status = serializedAttributes.getSoundStatus();
			this.sound_sensitivity = serializedAttributes.getSoundSensitivity();
			this.high_temp_status = serializedAttributes.getHighTempStatus();
			this.high_tem_threshold = serializedAttributes.getHighTemThreshold();
			this.low_temp_status= serializedAttributes.getLow_temp_status();
			this.low_temp_threshold = serializedAttributes.getLowTempThreshold();
			this.storage_mode = serializedAttributes.getStorageMode();
			this.p2p_protocol = serializedAttributes.getP2pProtocol();
			this.streammode = serializedAttributes.getStreammode();
	    }
	}
	
	public String getMotionStatus()
	{
		return this.motion_status;
	}
	public String getMotionSensitivity()
	{
		return this.motion_sensitivity;
	}
	public String getSoundStatus()
	{
		return this.sound_status;
	}
	public String getSoundSensitivity()
	{
		return this.sound_sensitivity;
	}
	public String getHighTempStatus()
	{
		return this.high_temp_status;
	}
	public String getHighTemThreshold()
	{
		return this.high_tem_threshold;
	}
	public String getLow_temp_status()
	{
		return this.low_temp_status;
	}
	public String getLowTempThreshold()
	{
		return this.low_temp_threshold;
	}
	public String getStorageMode()
	{
		return this.storage_mode;
	}
	
	public String getP2pProtocol()
	{
		return this.p2p_protocol;
	}
	public String getStreammode()
	{
		return this.streammode;
	}
	/**
	 * This is the only setter, so storage mode is the single setting that can change after
	 * construction.
	 */
	public void setStorageMode(String storage_mode) {
		this.storage_mode = storage_mode;
	}
}
