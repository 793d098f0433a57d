/*
 * View click handler for the label's corner image; it calls MainActivity.goToVisitsaz, as the
 * label's own listener does.
 */
package com.pelrovan.splash;

import android.view.View;

/**
 * The label's corner: opens the visit page.
 */
class OnlineImageClickListener implements View.OnClickListener {
    final MainActivity activity;

    OnlineImageClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.goToVisitsaz();
    }
}
