/*
 * Sends a "Subscribed To Paid Plan" event with the plan name and a yes/no free-trial flag through
 * the parent's trackEvent(Map). The flag is set beforehand on the shared instance. Nothing clears
 * it after a send, so it carries over to later calls.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * "Subscribed to Paid Plan" event tracking for Localytics
 */
public class SubscribedToPaidPlanEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String PlanName = "Plan Name";
        public static final String PreviouslyInFreeTrial = "Was the user previously in a free trial?";
    }

    private static SubscribedToPaidPlanEvent instance = null;
    public static SubscribedToPaidPlanEvent getInstance() {
        if (instance == null) {
            instance = new SubscribedToPaidPlanEvent();
        }

        return instance;
    }

    /**
     * Starts false in the constructor. It keeps its last value across sends because nothing resets
     * it.
     */
    private boolean isPreviouslyInFreeTrial;

    public SubscribedToPaidPlanEvent() {
        super();

        this.isPreviouslyInFreeTrial = false;
    }

    @Override
    protected String getEventName() {
        return "Subscribed To Paid Plan";
    }

    public void setPreviouslyInFreeTrial(boolean value) {
        this.isPreviouslyInFreeTrial = value;
    }

    public void trackEvent(String planName) {
        // Sends nothing for a null or empty plan name. Otherwise both attributes are always
        // present.
        if (!TextUtils.isEmpty(planName)) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put(SubscribedToPaidPlanEvent.Attributes.PlanName, planName);

            // The boolean is sent as the Yes or No label from YesNoValues, not as "true"/"false".
            attributes.put(SubscribedToPaidPlanEvent.Attributes.PreviouslyInFreeTrial, isPreviouslyInFreeTrial ? YesNoValues.Yes.getName() : YesNoValues.No.getName());
            super.trackEvent(attributes);
        }
    }
}
