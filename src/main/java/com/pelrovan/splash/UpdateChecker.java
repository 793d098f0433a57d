/*
 * Runnable that is posted on the main looper after delay milliseconds; it then checks the selected
 * AdConfig package and, if that package is still missing, calls MainActivity.tryAgain with
 * counter.
 */
package com.pelrovan.splash;

import android.os.Handler;
import android.os.Looper;

/**
 * An insist reminder: after the delay, shows the ad again if its package is still not installed.
 */
class UpdateChecker implements Runnable {
    final MainActivity activity;
    final int counter;
    final int delay;

    UpdateChecker(MainActivity activity, int counter, int delay) {
        this.activity = activity;
        this.counter = counter;
        this.delay = delay;
    }

    /**
     * Each call posts this same instance again, so two calls run the check twice.
     */
    void scheduleUpdateCheck() {
        new Handler(Looper.getMainLooper()).postDelayed(this, delay);
    }

    public void run() {
        if (!activity.isAppInstalled(AdConfig.packages.get(AdConfig.selectedIndex)))
            activity.tryAgain(counter);
    }
}
