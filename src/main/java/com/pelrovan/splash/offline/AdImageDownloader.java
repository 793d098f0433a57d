/*
 * Background task that, when a connection exists, has OfflineDownloader make sure the offline XML
 * is present, reloads AdRepository from it, and downloads every non-empty splash image into the
 * offline splash folder. A failed image is reported under its own source and skipped. A failure
 * outside the loop is reported under another source and ends the run.
 */
package com.pelrovan.splash.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ConnectivityChecker;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.net.OfflineDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the offline XML and stores the images of its splash ads under files/OfflineSplash.
 */
public class AdImageDownloader extends AsyncTask<Void, Void, Void> {
    Context context;
    private int count = 0;

    public AdImageDownloader(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without a connection nothing is reloaded or downloaded, so AdRepository keeps whatever
        // it already held.
        if (!new ConnectivityChecker().isConnected(context))
            return null;
        try {
            Boolean downloaded = new OfflineDownloader(context).ensureDownloaded();
            new AdRepository(context);
            // The lists are cleared first because loadAds only appends to them.
            AdRepository.clearLists();
            AdRepository.loadAds();
            File dir = new File(context.getFilesDir() + AppUtils.offlineSplashDir);
            dir.mkdirs();
            // When ensureDownloaded returns false the loop never runs, although AdRepository has
            // already been reloaded.
            for (int i = 0; i < AdRepository.images.size() && downloaded; i++) {
                String image = AdRepository.images.get(i);
                if (image.equals(""))
                    continue;
                try {
                    InputStream input = new BufferedInputStream(new URL(image).openStream(), 10 * 1024);
                    // The file name is the part after the last slash, so .../ads/a1.jpg is stored
                    // as a1.jpg, the same name AdRepository.choose checks for.
                    FileOutputStream output = new FileOutputStream(new File(dir, image.substring(image.lastIndexOf('/') + 1)));
                    byte[] data = new byte[1024];
                    int length;
                    while ((length = input.read(data)) != -1) {
                        output.write(data, 0, length);
                    }
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // Failures are caught per image, so one bad URL does not stop the remaining
                    // downloads.
                    report("downloading Images process", e);
                }
            }
        } catch (Exception e) {
            report("downloading process", e);
        }
        return null;
    }

    private void report(String source, Exception e) {
        ErrorReporter reporter = new ErrorReporter(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source, e.toString(), "OfflineSplash");
        else
            reporter.execute(source, e.toString(), "OfflineSplash");
        e.printStackTrace();
    }
}
