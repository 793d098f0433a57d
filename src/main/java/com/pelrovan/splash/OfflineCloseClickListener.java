/*
 * View click handler that closes nothing itself: it asks MainActivity.cancelDialog to show the
 * cancel question.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The X of the download panel: asks whether to cancel the download.
 */
class OfflineCloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    OfflineCloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.cancelDialog();
    }
}
