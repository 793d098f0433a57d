/*
 * View click handler for the web ad's yes button; MainActivity.start_intent launches the target.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The yes button: opens the ad's target.
 */
class WebButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    WebButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.start_intent();
    }
}
