/*
 * Sends a "Checkout (Shopping Cart) Button" analytics event through one shared instance, created
 * on first use. It keeps no state, so each trackEvent call sends one Link Selected attribute, Yes
 * or No, taken from its argument.
 */
package com.jalbebex.localytics;

import java.util.HashMap;
import java.util.Map;

public class CheckoutEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String LinkSelected = "Link Selected";
    }

    protected String getEventName() {
        return "Checkout (Shopping Cart) Button";
    }

    private static CheckoutEvent instance = null;

    public static CheckoutEvent getInstance() {
        if (instance == null) {
            instance = new CheckoutEvent();
        }
        return instance;
    }

    public void trackEvent(boolean isLinkClick) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(Attributes.LinkSelected, isLinkClick ? YesNoValues.Yes.getName() : YesNoValues.No.getName());
        super.trackEvent(attributes);
    }
}
