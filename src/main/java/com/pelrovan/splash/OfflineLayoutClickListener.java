/*
 * View click handler for taps anywhere on the offline ad layout, sent to MainActivity.start_intent
 * like the yes button.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * A tap on the ad: opens its target.
 */
class OfflineLayoutClickListener implements View.OnClickListener {
    final MainActivity activity;

    OfflineLayoutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.start_intent();
    }
}
