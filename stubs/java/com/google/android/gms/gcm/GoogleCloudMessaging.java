// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging, a push
// service not to be had here). register() makes a registration id locally ("gcm-" + a UUID, one
// per instance). getMessageType() reports MESSAGE_TYPE_MESSAGE for a push intent, i.e. one whose
// action is "com.google.android.c2dm.intent.RECEIVE" (the receiver must hand that intent on
// unchanged apart from its component); any other intent is not a GCM intent and gets null.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String TAG = "GoogleCloudMessaging";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    private String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID();
        }
        Log.d(TAG, "register(" + String.join(",", senderIds) + ") -> " + registrationId);
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        return MESSAGE_TYPE_MESSAGE;
    }
}
