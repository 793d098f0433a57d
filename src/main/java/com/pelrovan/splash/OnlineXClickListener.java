/*
 * View click handler for the online ad's X; it only finishes MainActivity.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The ad's X: closes the ad.
 */
class OnlineXClickListener implements View.OnClickListener {
    final MainActivity activity;

    OnlineXClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
