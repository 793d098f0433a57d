/*
 * View click handler for the online ad's no button; it only finishes the MainActivity it holds.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The no button: closes the ad.
 */
class OnlineButton1ClickListener implements View.OnClickListener {
    final MainActivity activity;

    OnlineButton1ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
