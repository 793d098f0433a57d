/*
 * View click handler that only finishes MainActivity; unlike the cancel dialog's yes, it never
 * calls terminate.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * "Download in background": leaves the download running and closes the ad.
 */
class OnlineDownloadClickListener implements View.OnClickListener {
    final MainActivity activity;

    OnlineDownloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
