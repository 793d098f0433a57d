/*
 * View click handler for the offline ad's yes button; MainActivity.start_intent opens the target.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The yes button: opens the ad's target.
 */
class OfflineButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    OfflineButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.start_intent();
    }
}
