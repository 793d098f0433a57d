/*
 * Runnable that asks the task's MainActivity whether the selected AdConfig package is installed
 * and passes the matching result code to install_result.
 */
package com.pelrovan.splash;

/**
 * Runs 30 s after the APK download: "4" when the ad's package is installed by then, else "3",
 * which brings the insist reminders.
 */
class PostDownloadRunnable implements Runnable {
    final ApkDownloadTask task;

    PostDownloadRunnable(ApkDownloadTask task) {
        this.task = task;
    }

    public void run() {
        if (task.activity.isAppInstalled(AdConfig.packages.get(AdConfig.selectedIndex)))
            task.activity.install_result("4");
        else
            task.activity.install_result("3");
    }
}
