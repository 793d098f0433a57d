/*
 * MainActivity subclass that puts the online mode extra into its own intent before
 * MainActivity.onCreate runs, so every reminder opens in online mode.
 */
package com.pelrovan.splash;

import android.os.Bundle;

/**
 * An insist reminder: the online ad again, from the extras that MainActivity.tryAgain passes on.
 */
public class SplashAgain extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("online_offline", "online");
        super.onCreate(savedInstanceState);
    }
}
