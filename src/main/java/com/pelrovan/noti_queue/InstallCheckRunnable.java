package com.pelrovan.noti_queue;

class InstallCheckRunnable implements Runnable {
    final ApkDownloadTask task;

    InstallCheckRunnable(ApkDownloadTask task) {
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
