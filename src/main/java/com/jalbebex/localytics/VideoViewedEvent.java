/*
 * Records one recording playback as a "Video Viewed (Recording)" event: the video's source, the
 * watch time in coarse buckets, any error shown, and the camera model and plan. Callers set the
 * source and camera info, call startTimer() and endTimer() around viewing, then call trackEvent().
 * trackEvent() sends only when a source is set, and it resets all fields either way.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoViewedEvent extends LocalyticsEvent {

  public enum Source {
    PushNotification("Push notification"),
    InApp("In-app"),
    Cloud("Cloud"),
    SDCard("SD Card"),
    ;
    private String _name;
    Source(String name) {
      this._name = name;
    }
    public String getName() {
      return _name;
    }
  }
  
  public enum EncounteredError {
    CannotOpenFile("Cannot open file"),
    CannotAccessFileOnSDCard("Cannot access file on camera's SD card"),
    Unknown("Unknown error, try again"),
    RecordedClipNotFound("Your record clip is not found on camera's SD card"),
    SDCardPluggedOut("Your camera's SD card is plugged out. Plug it in and retry"),
    ;
    private String _name;
    EncounteredError(String name) {
      _name = name;
    }
    public String getName() {
      return _name;
    }
  }
  
  public static final class Attributes {
    public static final String Source = "Source";
    public static final String TotalTimeWatched = "Total time watched";
    public static final String EncounteredError = "Encountered Error";
    public static final String CameraModel = "Camera Model";
    public static final String CameraPlan = "Camera Plan";
  }
  
  private static VideoViewedEvent instance;
  public static VideoViewedEvent getInstance(){
    if (instance == null) {
      instance = new VideoViewedEvent();
    }
    return instance;
  }
  
  private Source source = null;
  private long startTime = 0;
  private long endTimer = 0;
  private String encounteredError = null;
  private String cameraModel = null;
  private String cameraPlan = null;
  
  @Override
  protected String getEventName() {
    return "Video Viewed (Recording)";
  }
  
  public void reset() {
    source = null;
    startTime = 0;
    endTimer = 0;
    encounteredError = null;
    cameraModel = null;
    cameraPlan = null;
  }
  
  public void setSource(Source source) {
    this.source = source;
  }
  
  public void startTimer() {
    this.startTime = System.currentTimeMillis();
  }
  
  /**
   * Records an end time only after startTimer() has run. Otherwise endTimer stays 0.
   */
  public void endTimer() {
    if (startTime > 0) {
      this.endTimer = System.currentTimeMillis();
    }
  }
  
  /**
   * Buckets the elapsed whole seconds. For example, 150000 ms becomes 150 s, which is over 120 and
   * at most 300, giving "2-5 minutes". Bounds are inclusive, so exactly 60 s gives "< 1 minute".
   * If endTimer() never ran, the difference is negative and also lands in "< 1 minute".
   */
  private String getTimeView() {
    long diff = this.endTimer - this.startTime;
    diff = diff/1000;
    String timeView = "";
    if ( diff<=60 ) {
      timeView = "< 1 minute";
    } else if ( diff<=120 ) {
      timeView = "1-2 minutes";
    } else if ( diff<=300 ) {
      timeView = "2-5 minutes";
    } else {
      timeView = "5 minutes +";
    }
    return timeView;
  }
  
  public void setEncounteredError(String encounteredError) {
    this.encounteredError = encounteredError;
  }
  
  /**
   * A null enum leaves any earlier error unchanged. The String overload, by contrast, overwrites
   * it with null.
   */
  public void setEncounteredError(EncounteredError encounteredError) {
    if (encounteredError != null) {
      this.encounteredError = encounteredError.getName();
    }
  }
  
  public void setCameraInfo(String cameraModel, String cameraPlan) {
    this.cameraModel = cameraModel;
    this.cameraPlan = cameraPlan;
  }
  
  public void trackEvent() {
    if (source != null) {
      Map<String, String> attributes = new HashMap<String, String>();
      attributes.put(Attributes.Source, source.getName());
      // The duration is added only once startTimer() has run.
      if (startTime >0) {
        attributes.put(Attributes.TotalTimeWatched, getTimeView());
      }
      if (!TextUtils.isEmpty(this.encounteredError)) {
        attributes.put(Attributes.EncounteredError, encounteredError);
      }
      // A null or empty model is sent as "Others", and the field is overwritten before reset()
      // runs.
      if (TextUtils.isEmpty(cameraModel)) {
        cameraModel = "Others";
      }
      attributes.put(Attributes.CameraModel, cameraModel);
      if (!TextUtils.isEmpty(cameraPlan)) {
        attributes.put(Attributes.CameraPlan, cameraPlan);
      }
      super.trackEvent(attributes);
    }
    // Sits outside the source check, so a call with no source throws away everything set,
    // including the timer.
    reset();
  }
}
