/*
 * Reads the host package's version code and version name from the PackageManager, and the display
 * size from the resources' metrics. Each value is formatted as the text the reports send, and an
 * unknown package gives "".
 */
package com.pelrovan.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * The host package's version and its display size, as the reports send them.
 */
public class DeviceInfo {

    public static String getVersionCode(Context context) {
        try {
            // The int version code becomes text through concatenation, for example 12 becomes
            // "12".
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // A package without a versionName concatenates to the text "null" rather than "".
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Width by height in pixels, e.g. "320x480".
     */
    public static String getScreenSize(Context context) {
        // These are the current resources' metrics, so the size follows the present orientation:
        // 480x320 in landscape gives "480x320".
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
