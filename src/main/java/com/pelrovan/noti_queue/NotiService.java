/*
 * Reads the chosen ad's extras into an argument array in the order NotificationBuilderTask
 * expects. It then schedules a NotificationTaskRunner on the main looper after the ad's
 * showingDelay in minutes; that runner builds and posts the notification. A start with no intent,
 * for example after a restart, schedules nothing.
 */
package com.pelrovan.noti_queue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Started by Noti_manager.send with the chosen ad; posts its notification after the ad's
 * showingDelay, in minutes.
 */
public class NotiService extends Service {
    Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The application context is stored in a field so that it outlives this start command.
        context = getApplicationContext();
        if (intent == null)
            return START_NOT_STICKY;
        // in the order NotificationBuilderTask.loadBitmap reads them
        String[] args = {
                intent.getStringExtra("message"),
                intent.getStringExtra("title"),
                intent.getStringExtra("intent"),
                intent.getStringExtra("icon_url"),
                intent.getStringExtra("intentType"),
                intent.getStringExtra("smallIcon"),
                intent.getStringExtra("ad_code"),
                intent.getStringExtra("defualt_text"),
                "" + intent.getIntExtra("ad_index", 0),
                intent.getStringExtra("packagename"),
                intent.getStringExtra("isSticky")};
        // showingDelay must be present and numeric after trimming: " 2 " gives 2 minutes, that is
        // 2 * 60 * 1000 = 120000 ms. A missing extra or non-numeric text throws, and nothing is
        // scheduled.
        long delayMinutes = Long.parseLong(intent.getStringExtra("showingDelay").trim());
        // The runner gets this service and the array. Posting through the main looper means the
        // delay runs on the main thread's message queue, not on a background thread.
        new Handler(Looper.getMainLooper()).postDelayed(new NotificationTaskRunner(this, args), delayMinutes * 60 * 1000);
        return START_NOT_STICKY;
    }

    /**
     * The text after the last '/', the name the image was stored under.
     */
    String fileName(String url) {
        // With no '/', lastIndexOf gives -1 and the whole string is returned: "img/a.png" gives
        // "a.png", and "a.png" stays "a.png".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
