package com.pelrovan.noti_queue;

class ProgressInstallCheckRunnable implements Runnable {
    final ApkDownloadWithProgressTask task;

    ProgressInstallCheckRunnable(ApkDownloadWithProgressTask task) {
        this.task = task;
    }

    public void run() {
        if (task.handler.isAppInstalled(task.handler.packagename))
            task.handler.install_result("4");//tracker
        else //normal
        {
            if (!task.failed && task.isComplete) {
                task.handler.install_result("3");//tracker
            }

        }
    }
}
