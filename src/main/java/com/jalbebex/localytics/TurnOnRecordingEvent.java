/*
 * Builds a "Turn On Recording" event from fields set on a shared instance and sends it through the
 * parent's trackEvent(Map). Callers set success, storage mode, camera info, failure reason and
 * button choices, then call trackEvent(). That call always sends and then resets every field to
 * its default. Success and camera model are always in the map. The other attributes appear only
 * when set, and the storage mode appears only on failure.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TurnOnRecordingEvent extends LocalyticsEvent {

  public enum FailureReasons {
    SwitchedRecordStorageMode ("Switched record storage mode failed"),
    ;
    private String _name;
    FailureReasons(String name) {
      this._name = name;
    }
    
    public String getName() {
      return _name;
    }
  };
  
  public enum ButtonClickBeforeSetValue {
    StartFreeTrial("Start Free-Trial"),
    Yes("Yes");
    
    private String _name;
    ButtonClickBeforeSetValue(String name) {
      this._name = name;
    }
    
    public String getName() {
      return _name;
    }
  };
  
  public static final class Attributes {
    public static final String Success = "Success";
    public static final String StorageMode = "Storage Mode";
    public static final String CameraModel = "Camera Model";
    public static final String CameraPlan = "Camera Plan";
    public static final String FailureReasons = "Failure Reasons";
    public static final String ButtonClickOnFailure = "Button Click On Failure Message";
    public static final String ButtonClickBeforeSetValue = "Button Click Before Set Value";
  }
  
  private static TurnOnRecordingEvent instance = null;
  public static TurnOnRecordingEvent getInstance() {
    if (instance == null) {
      instance = new TurnOnRecordingEvent();
    }
    return instance;
  }
  
  private boolean isSuccess = false;
  private String storageMode = null;
  /**
   * Defaults to "Others" so the model attribute has a value. setCameraInfo can replace it with
   * null or an empty string, which is then put in the map unchanged.
   */
  private String cameraModel = "Others";
  private String cameraPlanId = null;
  private FailureReasons failureReasons = null;
  private YesNoValues isButtonClickOnFailure = null;
  private ButtonClickBeforeSetValue buttonClickBeforeSetValue = null;
  
  @Override
  protected String getEventName() {
    return "Turn On Recording";
  }
  
  /**
   * Restores the same defaults as the field initializers, including "Others" for the model.
   */
  public void reset() {
    isSuccess = false;
    storageMode = null;
    cameraModel = "Others";
    cameraPlanId = null;
    failureReasons = null;
    isButtonClickOnFailure = null;
    buttonClickBeforeSetValue = null;
  }
  
  public void setSuccess(boolean isSuccess) {
    this.isSuccess = isSuccess;
  }

  public void setStorageMode(String storageMode) {
    this.storageMode = storageMode;
  }

  public void setCameraInfo(String cameraModel, String cameraPlanId) {
    this.cameraModel = cameraModel;
    this.cameraPlanId = cameraPlanId;
  }

  public void setFailureReasons(FailureReasons failureReasons) {
    this.failureReasons = failureReasons;
  }

  public void setButtonClickOnFailure(YesNoValues isButtonClickOnFailure) {
    this.isButtonClickOnFailure = isButtonClickOnFailure;
  }

  public void setButtonBeforeSetValues(ButtonClickBeforeSetValue buttonClickBeforeSetValue) {
    this.buttonClickBeforeSetValue = buttonClickBeforeSetValue;
  }

  public void trackEvent() {
    Map<String, String> attributes = new HashMap<String, String>();
    // Success is always sent as the Yes or No label rather than as a boolean.
    attributes.put(Attributes.Success, isSuccess ? YesNoValues.Yes.getName() : YesNoValues.No.getName());

    // The raw mode string is mapped through MvrStorageModeValues. An Unknow result is left out. On
    // success the mode is never sent, even when it is known.
    MvrStorageModeValues mode = MvrStorageModeValues.getMvrStorageModeValues(storageMode);
    if (!isSuccess && mode != MvrStorageModeValues.Unknow) {
      attributes.put(Attributes.StorageMode, mode.getName());
    }
    
    attributes.put(Attributes.CameraModel, cameraModel);

    // Unlike the model, the plan is added only when it is non-empty.
    if ( ! TextUtils.isEmpty(this.cameraPlanId) ) {
      attributes.put(Attributes.CameraPlan, cameraPlanId);
    }

    if (failureReasons != null) {
      attributes.put(Attributes.FailureReasons, failureReasons.getName());
    }

    if (isButtonClickOnFailure != null) {
      attributes.put(Attributes.ButtonClickOnFailure, isButtonClickOnFailure.getName());
    }

    if (buttonClickBeforeSetValue != null) {
      attributes.put(Attributes.ButtonClickBeforeSetValue, buttonClickBeforeSetValue.getName());
    }

    super.trackEvent(attributes);
    // Runs after every send, so no value carries over to the next event.
    reset();
  }
}
