/*
 * View click handler for the offline ad's X that finishes MainActivity without any report or
 * dialog.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The ad's X: closes the ad.
 */
class OfflineXClickListener implements View.OnClickListener {
    final MainActivity activity;

    OfflineXClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
