package com.pelrovan.noti_queue;

class NotificationTaskRunner implements Runnable {
    final String[] taskArgs;
    final NotiService service;

    NotificationTaskRunner(NotiService service, String[] args) {
        this.service = service;
        this.taskArgs = args;
    }

    public void run() {
        NotificationBuilderTask task = new NotificationBuilderTask(service, service.context);
        task.execute(taskArgs);
    }

}
