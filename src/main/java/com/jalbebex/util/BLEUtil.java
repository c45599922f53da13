package com.jalbebex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Bluetooth Low Energy support of the phone.
 */
public class BLEUtil {

    /** True when the phone has Bluetooth LE (API 18 and later); false for a null context. */
    public static boolean isSupportedBLE(Context context) {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
