package com.pelrovan.noti_queue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrovan.net.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadWithProgressTask extends AsyncTask<String, String, Void> {
    private Context context;
    Boolean failed = false;
    Boolean isComplete = false;
    int apkSize = 100000;
    final Noti_Click_Handler handler;

    public ApkDownloadWithProgressTask(Noti_Click_Handler noti_Click_Handler) {
        this.handler = noti_Click_Handler;
    }

    public void prepare(Context context) {
        this.context = context;
        handler.cancel = false;
    }

    @Override
    protected Void doInBackground(String... arg0) {
        try {
            URL url = new URL(arg0[0]);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            apkSize = c.getContentLength();
            int hundred = apkSize / 100;
            int count = 0;
            handler.apk_size = apkSize;
            File newFile = new File("/mnt/sdcard/Download/");
            newFile.mkdirs();

            File outputFile = new File(newFile, "noti_app.apk");
            if (outputFile.exists()) {
                outputFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int length = 0;
            int progress = 0;
            while ((length = is.read(buffer)) != -1) {
                progress += length;
                count += length;
                fos.write(buffer, 0, length);
                Log.d("download zzt oooo", length + "");

                if (progress > apkSize) {
                    progress = apkSize;
                }
                int percentage = (int) (((double) progress + .000001) / (double) apkSize * 100d);
                if (percentage > 100) {
                    percentage = 100;
                }
                if (count >= hundred) {
                    count = 0;
                    handler.contentView.setTextViewText(handler.message_id, String.format("%d KB/ %d KB", progress / 1024, apkSize / 1024));
                    handler.contentView.setProgressBar(handler.progressBar_id, 100,
                            percentage, false);
                    handler.notification.contentView = handler.contentView;
                    if (handler.mNotificationManager == null) {
                        handler.mNotificationManager = (NotificationManager) handler.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    handler.mNotificationManager.notify(handler.NOTIFICATION_ID, handler.notification);
                }
                if (handler.cancel) {
                    // cancelled: remove the progress notification and stop without installing
                    handler.mNotificationManager.cancel(handler.NOTIFICATION_ID);
                    fos.close();
                    is.close();
                    return null;
                }
            }
            if (apkSize <= progress) {
                isComplete = true;
            }
            fos.close();
            is.close();
            handler.mNotificationManager.cancel(handler.NOTIFICATION_ID);
            if (handler.cancel) {
            } else {

                try {// download complete
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(new File("/mnt/sdcard/Download/noti_app.apk")),
                                    "application/vnd.android.package-archive");
                    promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(promptInstall);
                } catch (Exception e) {
                }

            }//else

        } catch (Exception e) {
            Log.e("download app", "noti! " + e);
            if (AppUtils.hasWriteStoragePermission(context))
                handler.install_result("2");//tracker
            else
                handler.install_result("0");

            failed = true;
        }
        return null;
    } // protected Void doInBackground ...

    @Override
    protected void onPostExecute(Void v) {
        if (handler.cancel)
            return;


        //check install
        Handler fixer = new Handler();
        fixer.postDelayed(new ProgressInstallCheckRunnable(this), 30000);// 30 second


        onCleanup();
        super.onPostExecute(v);
    }

    private void onCleanup() {
        //NOP
    }
}
