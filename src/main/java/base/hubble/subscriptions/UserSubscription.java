package base.hubble.subscriptions;

import com.google.gson.annotations.SerializedName;

/**
 * One plan of the user, an item of "plans" in the user's subscriptions.
 */
public class UserSubscription {

  @SerializedName("plan_id")
  String planId;

  @SerializedName("state")
  String state;

  public String getPlanId() {
    return planId;
  }

  public String getState() {
    return state;
  }
}
