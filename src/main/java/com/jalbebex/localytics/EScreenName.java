/*
 * Pairs each screen constant with the display name AnalyticsController.trackScreen sends to
 * Localytics.
 */
package com.jalbebex.localytics;

/**
 * Screens reported to analytics.
 */
public enum EScreenName {
    AddCamera("Add Camera");

    private String _name;

    EScreenName(String name) {
        this._name = name;
    }

    public String getName() {
        return _name;
    }
}
