/*
 * Counter store over the default SharedPreferences. Each ad has a View and a Click counter, keyed
 * as prefix, kind and ad id, for example OfflineSplashClick_a7. Subclasses pick another prefix
 * through the protected constructor.
 */
package com.pelrovan.splash.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Per-ad counts of the offline splash ads, kept in the default shared preferences. MainActivity
 * records each display of an offline ad with recordClick and each tap with recordView.
 */
public class ClickStore {
    final SharedPreferences prefs;
    final String prefix;

    public ClickStore(Context context) {
        this(context, "OfflineSplash");
    }

    protected ClickStore(Context context, String prefix) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefix = prefix;
    }

    public void recordView(String adId) {
        increment(prefix + "View_" + adId);
    }

    public void recordClick(String adId) {
        increment(prefix + "Click_" + adId);
    }

    public int getClicks(String adId) {
        return prefs.getInt(prefix + "Click_" + adId, 0);
    }

    private void increment(String key) {
        // Reads the key, adds one and writes with commit, which finishes the write before
        // returning; a missing key starts at 0.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }
}
