package com.pelrovan.noti_queue;

import com.pelrovan.net.AppUtils;

class ClickActionRunnable implements Runnable {
    final Noti_Click_Handler handler;

    ClickActionRunnable(Noti_Click_Handler handler) {
        this.handler = handler;
    }

    public void run() {
        AppUtils.showToast(handler.context.getApplicationContext(), AdQueue.toasts.get(handler.ad_index));
    }
}
