/*
 * Dialog click handler that hands everything to MainActivity.terminate; it reads neither the
 * dialog nor the button index.
 */
package com.pelrovan.splash;

import android.content.DialogInterface;

/**
 * Yes in the cancel dialog: stops the download and closes the ad.
 */
class CancelYesListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelYesListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.terminate();
    }
}
