/*
 * Runs when a notification ad is tapped. It records the click in OfflineReportStore, posts
 * ClickActionRunnable to the main thread, then either opens the target through AdDialog.openTarget
 * or downloads an APK for download_install. The download shows a progress notification when the
 * host has the noti_progress layout, and downloads without one otherwise. Tapping that progress
 * notification starts this service again with the cancel extra, which only sets the cancel field.
 * The fields hold the state the download tasks and StatusReportTask work with.
 */
package com.pelrovan.noti_queue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.pelrovan.Dialog.AdDialog;
import com.pelrovan.net.AppUtils;
import com.pelrovan.net.OfflineReportStore;

/**
 * Started by a tap on the notification ad: counts the click, shows the ad's toast and opens its
 * target, or for download_install downloads the APK. A tap on the download's progress
 * notification cancels the download.
 */
public class Noti_Click_Handler extends Service {
    Context context;
    int ad_index;
    String ad_code = "", packagename = "";
    /**
     * A cancel start goes to the same running service instance, so this flag is set on the object
     * the download was started from.
     */
    Boolean cancel = false;
    int apk_size = 0;
    RemoteViews contentView;
    /**
     * Resource ids looked up by name in the host package. getIdentifier gives 0 when the host does
     * not define them.
     */
    int message_id, progressBar_id;
    Notification notification;
    NotificationManager mNotificationManager;
    /**
     * A fixed id, so every notify with it replaces the same progress notification.
     */
    final int NOTIFICATION_ID = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        if (intent == null)
            return START_NOT_STICKY;
        // A cancel start returns before reading any ad extras, so the ad fields of the download in
        // progress are kept.
        if (intent.getBooleanExtra("cancel", false)) {
            cancel = true;
            return START_NOT_STICKY;
        }
        ad_index = intent.getIntExtra("ad_index", 0);
        ad_code = intent.getStringExtra("ad_code");
        packagename = intent.getStringExtra("packagename");
        String intentType = intent.getStringExtra("intent_type");
        String target = intent.getStringExtra("intent");

        // The click is recorded before the ad's action runs, so it is counted even if opening the
        // target throws.
        new OfflineReportStore(this).recordClick(ad_code);
        new Handler(Looper.getMainLooper()).post(new ClickActionRunnable(this));
        if (intentType.equals("download_install"))
            download(target);
        else
            AdDialog.openTarget(this, intentType, target, intent.getStringExtra("defualt_text"));
        return START_NOT_STICKY;
    }

    /**
     * With the progress layout the download shows its progress in a notification
     * (ApkDownloadWithProgressTask); a host without that layout downloads silently (ApkDownloadTask).
     */
    void download(String url) {
        // A host that does not define layout/noti_progress gets 0 and falls back to the download
        // without a notification.
        int layout_id = getResources().getIdentifier("noti_progress", "layout", getPackageName());
        if (layout_id == 0) {
            ApkDownloadTask task = new ApkDownloadTask(this);
            task.prepare(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            return;
        }
        message_id = getResources().getIdentifier("noti_progress_text", "id", getPackageName());
        progressBar_id = getResources().getIdentifier("noti_progress_bar", "id", getPackageName());
        contentView = new RemoteViews(getPackageName(), layout_id);
        // The progress text starts at "0 KB/ 0 KB", with the bar at 0 out of 100 and not
        // indeterminate.
        contentView.setTextViewText(message_id, String.format("%d KB/ %d KB", 0, 0));
        contentView.setProgressBar(progressBar_id, 100, 0, false);

        Intent cancelIntent = new Intent(this, Noti_Click_Handler.class).putExtra("cancel", true);
        notification = new Notification(android.R.drawable.stat_sys_download, "", System.currentTimeMillis());
        notification.contentView = contentView;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so the tap
        // delivers this intent's cancel extra.
        notification.contentIntent = PendingIntent.getService(this, 1, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // An ongoing notification cannot be swiped away while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, notification);

        ApkDownloadWithProgressTask task = new ApkDownloadWithProgressTask(this);
        task.prepare(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * True when the PackageManager knows the package; NameNotFoundException means it is not
     * installed.
     */
    public boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void install_result(String status) {
        // Reports the install status on the thread pool, passing this service both as the task's
        // context and as its handler.
        new StatusReportTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
    }

    String get_network(Context context) {
        return AppUtils.getNetworkTypeName(context);
    }
}
