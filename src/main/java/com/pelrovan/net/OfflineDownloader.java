/*
 * Downloads an offline ad XML file and stores it under the app's files directory. ensureDownloaded
 * lets one caller at a time through a one-permit static semaphore, checks connectivity and calls
 * downloadXml. downloadXml gathers identity, device, network, location and store details into a
 * POST sent through HttpPoster and writes the reply to disk. Static flags remember a success, so
 * later calls return true without a new request, while a failure leaves downloaded false and the
 * next call retries. Errors inside downloadXml are sent to ErrorReporter on a background task.
 */
package com.pelrovan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class OfflineDownloader {


    Context context;
    /**
     * Static and reassigned by each constructor from AppUtils; ensureDirectory and downloadXml
     * both build their paths from these two fields.
     */
    static String offlineFileName;
    static String offlineDir;
    static Boolean downloaded = false;
    static Boolean downloadResult = false;
    static Boolean downloading = false;
    /**
     * One permit, so only one thread at a time runs the check-and-download part of
     * ensureDownloaded.
     */
    public static Semaphore lock = new Semaphore(1);
    /**
     * Only feeds the log messages.
     */
    static   int requestCount = 0;

    /**
     * Construction also creates the offline directory, so downloadXml can open the file inside it.
     */
    public OfflineDownloader(Context context) {
        this.context = context;
        offlineFileName =  AppUtils.xmlFileName;
        offlineDir = AppUtils.offlineAdXmlDir;
        ensureDirectory();
    }
    /**
     * Blocks while waiting for the semaphore and may do network I/O, so call it off the main
     * thread.
     */
    public Boolean ensureDownloaded() {

        try {
            requestCount++;
            Log.d("lockForSoap","a " + requestCount + " downloaded : " +  downloaded);
            lock.acquire();
            Log.d("lockForSoap","b " + requestCount + " downloaded : " +  downloaded);
            if (!downloaded) {
                Log.d("lockForSoap","c " + requestCount + " downloaded : " +  downloaded);
                ConnectivityChecker connectivityChecker = new ConnectivityChecker();
                // Without a connection no request is made; false is returned and the next call
                // tries again.
                if (connectivityChecker.isConnected(context)) {
                    try {
                        downloadResult = downloadXml();
                        Log.d("__offline request","1" + downloadResult);
                    } catch (Exception e) {
                        downloadResult = false;
                        Log.d("offline request","2" + downloadResult);
                    }
                } else {
                    downloadResult = false;
                    Log.d("offline request","3" + downloadResult);
                }
            }
        } catch (Exception e) {
            Log.d("offline request",e+"");
            Log.d("offline request","4" + downloadResult);

            downloadResult = false;
        }
        // downloadResult is static too, so when a download already succeeded the earlier true is
        // copied back and returned unchanged.
        downloaded = downloadResult;
        Log.d("offline request","5"+ downloadResult);
        lock.release();
        return downloadResult;
    }
    /**
     * Posts device, network, location and store details to the goi/ endpoint and writes the reply
     * body to the offline XML file, overwriting it. Returns true once the file is written; a failed
     * request or a non-200 reply leaves the file as it was and returns false.
     */
    public Boolean downloadXml() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "1" when no Offline_Identity preference is stored; it is sent as
        // token_identity.
        String TokenIdentity = prefs.getString("Offline_Identity", "1");

        // Creating the ID providers writes their IDs on first use, so this step can write to
        // external storage and to shared preferences.
        AndroidIdProvider androidIdProvider = new AndroidIdProvider(context);


        HttpPoster httpPoster = new HttpPoster();

        ArrayList<Pair<String, String>> postData = new ArrayList();
        ArrayList<Pair<String, String>> headerData = new ArrayList();
        LocationData locationData = new LocationData(context);

        String phoneId1 = androidIdProvider.getId();
        InstallationIdProvider installationIdProvider = new InstallationIdProvider(context);
        String phoneId2 = installationIdProvider.getId();
        String networkType = getNetworkTypeName(context);
        String carrierName = AppUtils.getCarrierName(context);
        String simOperatorName = AppUtils.getSimOperator(context);
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;
        String screenSize = DeviceInfo.getScreenSize(context);

        String version = DeviceInfo.getVersionCode(context);
        String versionName = DeviceInfo.getVersionName(context);
        String sdkVersion = Build.VERSION.SDK;

        String packageName = context.getPackageName();

        headerData.add(new Pair<String, String>("Accept", "application/json"));
        postData.add(new Pair("phoneId1", phoneId1));
        postData.add(new Pair("phoneId2", phoneId2));
        postData.add(new Pair("packageName", packageName));
        // adId and ip go out as empty strings; the advertising ID is sent separately under GAI.
        postData.add(new Pair("adId", ""));
        postData.add(new Pair("ip", ""));
        postData.add(new Pair("networkType", networkType));
        postData.add(new Pair("carrierName", carrierName));
        postData.add(new Pair("SimOperatorName", simOperatorName));
        postData.add(new Pair("manufacturer", manufacturer));
        postData.add(new Pair("model", model));
        postData.add(new Pair("device", device));
        postData.add(new Pair("product", product));
        postData.add(new Pair("Version", version));
        postData.add(new Pair("VersionName", versionName));
        postData.add(new Pair("sdkVersion", sdkVersion));
        postData.add(new Pair("latitude", LocationData.latitude));
        postData.add(new Pair("longitude", LocationData.longitude));
        postData.add(new Pair("city", LocationData.city));
        postData.add(new Pair("state", LocationData.state));
        postData.add(new Pair("country", LocationData.country));
        postData.add(new Pair("cid", LocationData.cid));
        postData.add(new Pair("mcc", LocationData.mcc));
        postData.add(new Pair("mnc", LocationData.mnc));
        postData.add(new Pair("lac", LocationData.lac));
        // AdvertisingId caches process-wide, so only the first download performs the lookup.
        AdvertisingId aid = new AdvertisingId(context.getApplicationContext());
        String gai = aid.getAdvertisingId();
        postData.add(new Pair("GAI", gai));
        postData.add(new Pair("token_identity", TokenIdentity));
        postData.add(new Pair("screenSize", screenSize));

        MarketChecker marketChecker = new MarketChecker();
        String installedMarkets = marketChecker.listInstalledMarkets(context);
        postData.add(new Pair("markets", installedMarkets));

        String installationDate = AppUtils.getInstallDate(context);
        postData.add(new Pair("InstallationDate", installationDate));
        postData.add(new Pair("hasSMSPermission", ""+AppUtils.hasSendSmsPermission(context)));
        // Without storage write permission the version is sent with a leading "-", so "5" becomes
        // "-5".
        if(AppUtils.hasWriteStoragePermission(context))
        {
            postData.add(new Pair("adversion", AppUtils.adVersion));
        }
        else{
            postData.add(new Pair("adversion", "-"+ AppUtils.adVersion));
        }

        try {
            String webServiceHost = AppUtils.getWebServiceHost(context);
            String responseBody = httpPoster.send(HttpMethod.POST, AppUtils.webServiceBase + webServiceHost + AppUtils.adsServicePath+"goi/", headerData, postData);
            // HttpPoster catches its own errors and reports them as code 0 with an empty body.
            // This check sends failed or non-200 requests to the catch below instead of writing an
            // empty file.
            if (httpPoster.responseCode != HttpURLConnection.HTTP_OK)
                throw new IOException("goi/ replied " + httpPoster.responseCode);

            File path = context.getFilesDir();
            // This concatenates the directory path with offlineDir as plain text, so offlineDir
            // must begin with a separator to land in the directory ensureDirectory created.
            File file = new File(path + offlineDir, offlineFileName);
            FileOutputStream stream = new FileOutputStream(file);
            // OutputStreamWriter encodes with the default charset, and close flushes the text to
            // the file.
            OutputStreamWriter out = new OutputStreamWriter(stream);
            out.write(responseBody);

            out.close();
            stream.close();


            return true;
        } catch (Exception e) {
            ErrorReporter errorReporter = new ErrorReporter(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading xml", e.toString(), "Downloading Offline XMLs");
            } else {
                errorReporter.execute("downloading xml", e.toString(), "Downloading Offline XMLs");
            }
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Maps TelephonyManager network type constants to display names; a type not listed in the
     * switch yields "" rather than "Unknown".
     */
    public String getNetworkTypeName(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager)        context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        String typeString = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeString = "CDMA";
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeString = "EDGE";
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeString = "eHRPD";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                typeString = "EVDO rev. 0";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                typeString = "EVDO rev. A";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeString = "EVDO rev. B";
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeString = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                typeString = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                typeString = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeString = "HSPA+";
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeString = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeString = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeString = "LTE";
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeString = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeString = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                typeString = "Unknown";
                break;


        }
        return typeString;
    }
    /**
     * The result of mkdirs is ignored, so a failure here only surfaces later when downloadXml
     * cannot open the file.
     */
    public void ensureDirectory() {

        File path = context.getFilesDir();
        File file = new File(path, offlineDir);
        if (!file.exists()) {
            file.mkdirs();
        }

    }




}
