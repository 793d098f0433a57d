/*
 * View click handler for the offline ad's no button that only finishes the MainActivity it was
 * given.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The no button: closes the ad.
 */
class OfflineButton1ClickListener implements View.OnClickListener {
    final MainActivity activity;

    OfflineButton1ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
