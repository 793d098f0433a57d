/*
 * View click handler for the online ad's label, sent to MainActivity.goToVisitsaz just as the
 * corner image is.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The label: opens the visit page.
 */
class OnlineLabelClickListener implements View.OnClickListener {
    final MainActivity activity;

    OnlineLabelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.goToVisitsaz();
    }
}
