/*
 * Collects the attributes of a "Share" analytics event on one shared instance, sends them through
 * the parent's trackEvent(Map) and then clears them. Callers set the type, camera model and plan
 * on getInstance(), then call trackEvent(). Nothing is sent while the type is null.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareEvent extends LocalyticsEvent  {
  
  public enum Type {
    Video("Video"),
    Snapshot("Snapshot");

    private String _name;

    Type(String name) {
      this._name = name;
    }

    public String getName() {
      return _name;
    }
  };
  
  public static final class Attributes {
    public static final String Type = "Type";
    public static final String CameraModel = "Camera Model";
    public static final String CameraPlan = "Camera Plan";
    public static final String ChannelType = "Channel Type";
  }
  
  private static ShareEvent instance = null;
  /**
   * Lazily creates one shared instance, so every caller's setters and trackEvent act on the same
   * fields.
   */
  public static ShareEvent getInstance() {
    if (instance == null) {
      instance = new ShareEvent();
    }
    return instance;
  }
  
  private Type type =  null;
  private String camModel = "";
  private String camPlan = null;
  private String channelType = null;
  
  @Override
  protected String getEventName() {
    return "Share";
  }
  
  public void reset() {
    type =  null;
    camModel = "";
    camPlan = null;
    channelType = null;
  }

  public String getCamModel() {
    return camModel;
  }

  public void setCamModel(String camModel) {
    this.camModel = camModel;
  }

  public void setCamPlan(String camPlan) {
    this.camPlan = camPlan;
  }

  public void setType(Type type) {
    this.type = type;
  }
  
  public void trackEvent()  {
    if (type != null) {
      Map<String, String> attributes = new HashMap<String, String>();
      attributes.put(ShareEvent.Attributes.Type, type.getName());
      // A null or empty model is reported as "Others". The field itself is overwritten before
      // reset() runs.
      if ( TextUtils.isEmpty(this.camModel)) {
        camModel = "Others";
      }
      attributes.put(ShareEvent.Attributes.CameraModel, camModel);
      
      // The plan is added only when it is non-empty, so the map can lack it while always having a
      // model.
      if (!TextUtils.isEmpty(this.camPlan)) {
        attributes.put(ShareEvent.Attributes.CameraPlan, camPlan);
      }

      if (channelType != null) {
        attributes.put(ShareEvent.Attributes.ChannelType, channelType);
      }
      super.trackEvent(attributes);
      // Fields are cleared only after a send. When type is null nothing is sent, and the values
      // already set remain for the next call.
      reset();
    }
  }
}
