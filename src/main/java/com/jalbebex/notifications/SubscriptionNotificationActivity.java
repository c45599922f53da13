/*
 * Builds the subscription message text from a HubbleNotification parsed out of the launch intent
 * and shows it. A button opens ApplyPlanActivity and closes this screen. translateNotification is
 * static and public, so it can produce the same text from any context and notification without an
 * instance.
 */
package com.jalbebex.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.hubble.HubbleNotification;

import com.inanny.camera.R;
import com.jalbebex.subscription.ApplyPlanActivity;

/**
 * Shows a subscription message from a push; the plans screen is one tap away.
 */
public class SubscriptionNotificationActivity extends Activity {

    /** The text of a subscription message: a free trial's remaining days, or the server's words. */
    public static String translateNotification(Context context, HubbleNotification notification) {
        // Precedence: a free-trial day count wins over the server message, which wins over the
        // generic subscription-changed text. For example, a count of 3 gives the free-trial string
        // filled with the plan name and 3.
        if (notification.getFreeTrialExpiresInXDays() != null) {
            return context.getString(R.string.free_trial_expires_in_days,
                    notification.getSubscriptionName(), notification.getFreeTrialExpiresInXDays());
        }
        if (notification.getMessage() != null) {
            return notification.getMessage();
        }
        return context.getString(R.string.subscription_changed, notification.getSubscriptionName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_notification);
        ((TextView) findViewById(R.id.subscription_message)).setText(
                translateNotification(this, new HubbleNotification(this, getIntent())));
        findViewById(R.id.subscription_view_plans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SubscriptionNotificationActivity.this, ApplyPlanActivity.class));
                // Finishing drops this screen from the back stack, so Back from the plans screen
                // does not return to the message.
                finish();
            }
        });
    }
}
