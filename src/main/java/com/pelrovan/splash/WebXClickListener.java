/*
 * View click handler for the web ad's X; it only finishes MainActivity.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The ad's X: closes the ad.
 */
class WebXClickListener implements View.OnClickListener {
    final MainActivity activity;

    WebXClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
