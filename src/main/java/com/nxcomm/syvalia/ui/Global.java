package com.nxcomm.syvalia.ui;

import android.content.Context;

import com.jalbebex.SecureConfig;

public class Global {

    /** The portal token stored at sign-in, or null when no one is signed in. */
    public static String getApiKey(Context context) {
        return SecureConfig.getInstance(context).getString("string_PortalToken", null);
    }
}
