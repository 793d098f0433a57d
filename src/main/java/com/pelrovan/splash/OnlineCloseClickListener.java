/*
 * View click handler for the online download panel's X that calls MainActivity.cancelDialog
 * instead of closing directly.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The X of the download panel: asks whether to cancel the download.
 */
class OnlineCloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    OnlineCloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.cancelDialog();
    }
}
