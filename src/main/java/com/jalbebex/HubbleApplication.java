/*
 * At startup, onCreate keeps the application context and settings in static fields and builds one
 * user agent string for both JsonRequest and Api. It then copies any server addresses and device
 * port stored in the settings over the built-in values, and only after that calls Api.init. The
 * database, P2P manager and image loader are set up last.
 */
package com.jalbebex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import base.hubble.Api;
import base.hubble.PublicDefineGlob;
import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.P2p;
import base.hubble.meapi.PublicDefines;

import com.activeandroid.ActiveAndroid;
import com.jalbebex.p2p.P2pManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: settings, REST clients, database, P2P manager and image loader are set up here,
 * before any screen runs.
 */
public class HubbleApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    public static SecureConfig AppConfig;

    public static Context AppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext = getApplicationContext();
        AppConfig = SecureConfig.getInstance(this);

        String userAgent = getUserAgent();
        JsonRequest.init(userAgent);
        // A stored server address replaces the built-in ones for both REST clients.
        String serverUrl = AppConfig.getString("string_ServerUrl", null);
        // Unlike the lines below, the server URL goes through a setter and is applied only when a
        // value is stored.
        if (serverUrl != null) {
            PublicDefines.setServerURL(serverUrl);
        }
        // Each stored value is read with the current value as its default, so a missing key keeps
        // the built-in address.
        P2p.P2P_SERVER = AppConfig.getString("string_P2pServerUrl", P2p.P2P_SERVER);
        PublicDefines.RELAY_TALKBACK_SERVER_URL = AppConfig.getString("string_RelayServerUrl", PublicDefines.RELAY_TALKBACK_SERVER_URL);
        PublicDefines.STATUS_SERVER_URL = AppConfig.getString("string_StatusServerUrl", PublicDefines.STATUS_SERVER_URL);
        PublicDefineGlob.DEVICE_PORT = AppConfig.getString("string_DevicePort", PublicDefineGlob.DEVICE_PORT);
        Api.init(this, userAgent);

        ActiveAndroid.initialize(this);
        P2pManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    private String getUserAgent() {
        String version = "0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep "0"
        }
        // For example, versionName "2.0", release "10" and model "X1" give "Hubble/2.0 (Android
        // 10; X1)"; if the package lookup fails, the version part is "0".
        return "Hubble/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
