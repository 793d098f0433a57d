/*
 * View click handler for the web ad's no button; it only finishes MainActivity.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The no button: closes the ad.
 */
class WebButton1ClickListener implements View.OnClickListener {
    final MainActivity activity;

    WebButton1ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
