package com.pelrovan.noti_queue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ConnectivityChecker;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.net.OfflineDownloader;
import com.pelrovan.net.OfflineReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//download ad images into the app's files dir, then start Noti_manager
public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
    Context context;

    private int count = 0;

    public ImageDownloadTask(Context con, int delay) {
        this.context = con;
        this.count = delay;

    }

    protected Void runUpdate(Void... voids) {

        ConnectivityChecker c = new ConnectivityChecker();
        AdQueue ads = new AdQueue(context);
        if (c.isConnected(context)) {
            OfflineReporter _OfflineReporter = new OfflineReporter(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                _OfflineReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                _OfflineReporter.execute();
            }
            //---------pre---------
            createImageDir();
            //-------image-------
            try {
                OfflineDownloader o = new OfflineDownloader(context);
                Boolean ads_status = o.ensureDownloaded();
                AdQueue.clearAll();
                AdQueue.loadFromXml();
                AdQueue.cacheAds();
                for (int i = 0; i < AdQueue.adIds.size() && ads_status; i++) {
                    try {
                        downloadFile(AdQueue.images.get(i), fileName(AdQueue.images.get(i)));
                    } catch (Exception e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ErrorReporter(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading Images process", e.toString(), "noti_queue");
                        } else {
                            new ErrorReporter(context).execute("downloading Images process", e.toString(), "noti_queue");
                        }
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ErrorReporter(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading process", e.toString(), "Noti_queue");
                } else {
                    new ErrorReporter(context).execute("downloading process", e.toString(), "Noti_queue");
                }
                e.printStackTrace();
            }
        }
        //--------send display---------
        try {
            Intent intent = new Intent(context, Noti_manager.class);
            context.startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ErrorReporter(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "parsing xml", e.toString(), "Noti_queue");
            } else {
                new ErrorReporter(context).execute("parsing xml", e.toString(), "Noti_queue");
            }
            e.printStackTrace();
        }
        return null;
    }

    private void downloadFile(String url, String fileName) throws IOException {
        URL u = new URL(url);
        InputStream input = new BufferedInputStream(u.openStream(), 10 * 1024);
        File dir = context.getFilesDir();
        File file = new File(dir + AppUtils.notiAdDir, fileName);
        FileOutputStream output = new FileOutputStream(file);

        byte data[] = new byte[1024];
        int bufferLength = 0;
        while ((bufferLength = input.read(data)) != -1) {
            output.write(data, 0, bufferLength);
        }
        output.close();
        input.close();
    }


    public void createImageDir() {
        File dir = context.getFilesDir();
        File folder = new File(dir + AppUtils.notiAdDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1, url.length());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runUpdate(voids);
    }
}
