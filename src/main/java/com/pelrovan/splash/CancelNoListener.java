/*
 * Dialog click handler that only finishes the MainActivity it holds and never touches the
 * download; it reads neither the dialog nor the button index.
 */
package com.pelrovan.splash;

import android.content.DialogInterface;

/**
 * No in the cancel dialog: the download goes on in the background and the ad closes.
 */
class CancelNoListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelNoListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
