package base.hubble.subscriptions;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * A camera's free trial as the server gives it ("device_free_trial", or the data of the
 * free_trial call).
 */
public class FreeTrial implements Serializable {

  @SerializedName("plan_id")
  String planId;

  @SerializedName("status")
  String status;

  @SerializedName("trial_period_days")
  int trialPeriodDays;

  @SerializedName("created_at")
  String createdAt;

  @SerializedName("updated_at")
  String updatedAt;

  public String getPlanId() {
    return planId;
  }

  public String getStatus() {
    return status;
  }

  public int getTrialPeriodDays() {
    return trialPeriodDays;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  /**
   * Expired when the server says so, or when its period has run out since it was created. A
   * trial without a readable start date counts as expired.
   */
  public boolean isExpired() {
    if ("expired".equals(status)) {
      return true;
    }
    try {
      return DateTime.parse(createdAt).plusDays(trialPeriodDays).isBeforeNow();
    } catch (RuntimeException e) {
      return true;
    }
  }
}
