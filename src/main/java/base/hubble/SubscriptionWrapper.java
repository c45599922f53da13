package base.hubble;

import base.hubble.subscriptions.UserSubscription;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of the user's subscriptions: the plans.
 */
public class SubscriptionWrapper {

    @SerializedName("plans")
    List<UserSubscription> plans;

    public List<UserSubscription> getPlans() {
        return plans;
    }
}
