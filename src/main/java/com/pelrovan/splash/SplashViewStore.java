/*
 * ClickStore with the Splash key prefix, so the online counts sit under keys apart from the
 * OfflineSplash ones.
 */
package com.pelrovan.splash;

import android.content.Context;

import com.pelrovan.splash.offline.ClickStore;

/**
 * The per-ad counts of the online splash ads, kept apart from the offline ones.
 */
class SplashViewStore extends ClickStore {

    SplashViewStore(Context context) {
        super(context, "Splash");
    }
}
