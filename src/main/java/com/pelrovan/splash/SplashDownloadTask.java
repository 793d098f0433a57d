/*
 * Background task that requests count splash ads from the gsa/ endpoint, one round after another.
 * Each XML reply is written to its own file and loaded into AdConfig. If the reply selects an ad
 * with an image, that image is streamed to disk and downloadSucceeded is set. A failure in one
 * round is reported through ErrorReporter, and the loop moves on to the next index.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.pelrovan.net.AdvertisingId;
import com.pelrovan.net.AndroidIdProvider;
import com.pelrovan.net.AppUtils;
import com.pelrovan.net.DeviceInfo;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.net.HttpMethod;
import com.pelrovan.net.HttpPoster;
import com.pelrovan.net.InstallationIdProvider;
import com.pelrovan.net.LocationData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the online splash ad: reply i is stored as files/xml<i>.xml and loaded into AdConfig,
 * and the ad's image goes to files/splash_ad/img<i>.jpg.
 */
public class SplashDownloadTask extends AsyncTask<Void, Void, Void> {

    /** True once the image of the ad to show is stored. */
    public static Boolean downloadSucceeded = false;
    Context context;
    /**
     * The number of request rounds; with 0 or less no request is made and downloadSucceeded stays
     * false.
     */
    final int count;

    public SplashDownloadTask(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Reset at the start of every run, so a true value from an earlier run cannot outlive a
        // run in which every round fails or has no image.
        downloadSucceeded = false;
        for (int i = 0; i < count; i++) {
            try {
                ArrayList<Pair<String, String>> headers = new ArrayList<>();
                headers.add(new Pair<String, String>("Accept", "application/xml"));
                String webServiceHost = AppUtils.getWebServiceHost(context);
                String reply = new HttpPoster().send(HttpMethod.POST, AppUtils.webServiceBase + webServiceHost + AppUtils.adsServicePath + "gsa/",
                        headers, deviceFields(context, AppUtils.getNetworkTypeName(context), AppUtils.emptyText));

                // Written as UTF-8 and closed before loadXml reads it back by name; round i
                // overwrites any earlier xml<i>.xml.
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), "xml" + i + ".xml")), "UTF-8");
                out.write(reply);
                out.close();
                // AdConfig works through static fields, so each round gives it the context and
                // calls init before loadXml, always in that order.
                new AdConfig(context);
                AdConfig.init();
                AdConfig.loadXml("xml" + i + ".xml");
                // An empty reply or one with no ads skips the image step and leaves
                // downloadSucceeded as it was.
                if (AdConfig.splashEmpty || AdConfig.adIds.size() == 0)
                    continue;

                // Only the image of AdConfig.selectedIndex is fetched, and an empty image string
                // means there is nothing to fetch.
                String image = AdConfig.images.get(AdConfig.selectedIndex);
                if (image.equals(""))
                    continue;
                File dir = new File(context.getFilesDir(), "splash_ad");
                dir.mkdirs();
                // The image is copied in 1 KB chunks through a 10 KB buffer; read returns -1 at
                // the end, and each write copies only the length bytes just read.
                InputStream input = new BufferedInputStream(new URL(image).openStream(), 10 * 1024);
                FileOutputStream output = new FileOutputStream(new File(dir, "img" + i + ".jpg"));
                byte[] data = new byte[1024];
                int length;
                while ((length = input.read(data)) != -1) {
                    output.write(data, 0, length);
                }
                output.close();
                input.close();
                // Set only after both streams are closed; one round with a stored image is enough
                // for true, even if the other rounds fail.
                downloadSucceeded = true;
            } catch (Exception e) {
                ErrorReporter reporter = new ErrorReporter(context);
                String[] report = {"downloading splash", e.toString(), "Splash"};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report);
                else
                    reporter.execute(report);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The device, network and location fields that every splash request and report carries.
     */
    static ArrayList<Pair<String, String>> deviceFields(Context context, String networkType, String tokenIdentity) {
        ArrayList<Pair<String, String>> fields = new ArrayList<>();
        // LocationData is constructed before its static latitude through lac fields are read
        // below.
        new LocationData(context);
        fields.add(new Pair<String, String>("phoneId1", new AndroidIdProvider(context.getApplicationContext()).getId()));
        fields.add(new Pair<String, String>("phoneId2", new InstallationIdProvider(context).getId()));
        fields.add(new Pair<String, String>("packageName", context.getPackageName()));
        fields.add(new Pair<String, String>("ip", ""));
        fields.add(new Pair<String, String>("networkType", networkType));
        fields.add(new Pair<String, String>("adversion", AppUtils.adVersion));
        fields.add(new Pair<String, String>("carrierName", AppUtils.getCarrierName(context)));
        fields.add(new Pair<String, String>("SimOperatorName", AppUtils.getSimOperator(context)));
        fields.add(new Pair<String, String>("manufacturer", Build.MANUFACTURER));
        fields.add(new Pair<String, String>("model", Build.MODEL));
        fields.add(new Pair<String, String>("device", Build.DEVICE));
        fields.add(new Pair<String, String>("product", Build.PRODUCT));
        fields.add(new Pair<String, String>("Version", DeviceInfo.getVersionCode(context)));
        fields.add(new Pair<String, String>("VersionName", DeviceInfo.getVersionName(context)));
        fields.add(new Pair<String, String>("sdkVersion", Build.VERSION.SDK));
        fields.add(new Pair<String, String>("latitude", LocationData.latitude));
        fields.add(new Pair<String, String>("longitude", LocationData.longitude));
        fields.add(new Pair<String, String>("city", LocationData.city));
        fields.add(new Pair<String, String>("state", LocationData.state));
        fields.add(new Pair<String, String>("country", LocationData.country));
        fields.add(new Pair<String, String>("cid", LocationData.cid));
        fields.add(new Pair<String, String>("mcc", LocationData.mcc));
        fields.add(new Pair<String, String>("mnc", LocationData.mnc));
        fields.add(new Pair<String, String>("lac", LocationData.lac));
        fields.add(new Pair<String, String>("GAI", new AdvertisingId(context.getApplicationContext()).getAdvertisingId()));
        fields.add(new Pair<String, String>("token_identity", tokenIdentity));
        fields.add(new Pair<String, String>("screenSize", DeviceInfo.getScreenSize(context)));
        return fields;
    }
}
