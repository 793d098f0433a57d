/*
 * Prepares and shows a splash ad, choosing between a downloaded online ad and a stored offline
 * one. The constructor configures AdConfig and checks connectivity once. When online, it starts
 * SplashDownloadTask and AdImageDownloader in the background; otherwise it loads AdRepository from
 * its stored XML on the calling thread. Display checks connectivity again and then starts
 * MainActivity with extras that describe the offline or online ad. A popup-type online ad instead
 * goes through start_intent, which launches a view, video, call, SMS, email or edit intent for the
 * selected target. The static index limits the online path to one display per constructed Splash.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelrovan.admob.click.Visiblity;
import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ConnectivityChecker;
import com.pelrovan.net.LocationData;
import com.pelrovan.net.MarketChecker;
import com.pelrovan.splash.offline.AdImageDownloader;
import com.pelrovan.splash.offline.AdRepository;

public class Splash {

    Context context;
    /**
     * Static count of Display calls since the last constructor run. It is shared by all instances,
     * and each new Splash resets it to 0.
     */
    static int index;
    /**
     * Always 1 and passed to both background tasks.
     */
    final int count;
    /**
     * Static, so the id from set_identity is sent by any instance. It stays "" if set_identity is
     * never called.
     */
    public static String identity = "";
    /**
     * Connectivity seen at construction time only. Display checks connectivity again itself.
     */
    public static Boolean WasOnlineFirst = false;
    String View_Click = "View";
    public static int OfflineChosenSplash;

    public Splash(final Context context) {

        this.context = context;
        this.count = 1;
        this.index = 0;
        // AdConfig must have its context before init runs.
        AdConfig.context = context;
        AdConfig.init();
        WasOnlineFirst = new ConnectivityChecker().isConnected(context);


        // Both tasks run in the background, so the constructor returns before the downloads
        // finish. Display later reads SplashDownloadTask.downloadSucceeded to choose between the
        // image and the layout.
        if (WasOnlineFirst)
        {
            SplashDownloadTask task = new SplashDownloadTask(context, count);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();
            getOfflineSplashes();
        }
        else
            ParseOfflineXML();
    }

    /**
     * Clears AdRepository before loading so that repeated constructions do not duplicate its
     * entries.
     */
    private void ParseOfflineXML()
    {

        AdRepository.context = context;
        AdRepository.clearLists();
        AdRepository.loadAds();
    }

    private void getOfflineSplashes()
    {
        AdImageDownloader task = new AdImageDownloader(context, this.count);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Also copies the id into AppUtils.emptyText, so code that reads that field sees the same
     * value.
     */
    public void set_identity(String id) {
        AppUtils.emptyText = id;
        this.identity = id;
    }



    public final void Display() {
        Visiblity.clear();
        // The branch follows connectivity at the moment of the call, which can differ from
        // WasOnlineFirst.
        if (!new ConnectivityChecker().isConnected(context)) {
            if (AdRepository.noAds)
                return;
            // A selectedIndex of -1 means no offline ad was chosen, so nothing is shown.
            if(AdRepository.selectedIndex == -1)
                return;
            Intent intent = new Intent(context, MainActivity.class);
            // An ad with an empty image path is shown as text instead.
            if (!AdRepository.images.get(AdRepository.selectedIndex).equals(""))
                intent.putExtra("state", "Image");
            else
                intent.putExtra("state","Texts");
            intent.putExtra("identity", this.identity);
            intent.putExtra("online_offline", "offline");
            intent.putExtra("img_name", fileName(AdRepository.images.get(AdRepository.selectedIndex)));
            // The context may not be an Activity, and starting an activity from such a context
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {

           // No ad is shown when the online config is empty or has no ad ids.
           if (AdConfig.splashEmpty || AdConfig.adIds.size() == 0)
                return;
            Log.d("oh my God", "choosen index  : " + AdConfig.selectedIndex + " and array size : " + AdConfig.adIds.size() + " and splash empty : " + AdConfig.splashEmpty);
            // A download ad for an app that is already installed is skipped.
            if (AdConfig.intentTypes.get(AdConfig.selectedIndex).equals("download_install") && isAppInstalled(AdConfig.packages.get(AdConfig.selectedIndex)))
                return;

            // Only the first online call shows an ad. The index is incremented once it is shown, and
            // the early returns above skip that increment.
            if (index > 0)
                return;

            // Popup ads launch their target intent directly instead of MainActivity, and they
            // count as shown.
            if (AdConfig.adTypes.get(AdConfig.selectedIndex).equals(AppUtils.typePopup)) {
                start_intent();
                index = index + 1;
                return;
            }
            Intent intent = new Intent(context, MainActivity.class);
            if (SplashDownloadTask.downloadSucceeded)
                intent.putExtra("state", "Image");
            else
                intent.putExtra("state", "layout");
            intent.putExtra("online_offline", "online");
            // index is always 0 at this point, so the extras are "splash_ad/img0.jpg" and
            // "xml0.xml".
            intent.putExtra("img_name", "splash_ad/img" + index + ".jpg");
            intent.putExtra("xml_name", "xml" + index + ".xml");
            intent.putExtra("identity", this.identity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
        // The offline branch also increments index here, but it never checks index, so offline ads
        // can be shown on every call.
        index = index + 1;
    }

    public boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Launches the selected online ad's target by its intent type. listInstalledMarkets runs first
     * on the same MarketChecker that later applies a market package to view targets. Any
     * exception, such as a missing handler activity, is swallowed, and no display report is sent
     * because startActivity throws first.
     */
    private void start_intent() {
        MarketChecker markets = new MarketChecker();
        markets.listInstalledMarkets(context);

        String intent_type = AdConfig.adTypes.get(AdConfig.selectedIndex);
        try {
            // Only view, video, call and edit send a display report. SMS and email do not, and
            // unknown types do nothing.
            switch (AdConfig.intentTypes.get(AdConfig.selectedIndex)) {
                case "view":
                    // An empty target launches nothing.
                    if (AdConfig.targets.get(AdConfig.selectedIndex).equals(""))
                        break;
                    Intent[] intentsArray1 = {new Intent("android.intent.action.VIEW")};
                    intentsArray1[0].setData(Uri.parse(markets.applyMarketPackage(intentsArray1, AdConfig.targets.get(AdConfig.selectedIndex))));
                    context.startActivity(intentsArray1[0]);
                    senddisplaymessage();
                    break;
                case "video":
                    Intent intent1 = new Intent("android.intent.action.VIEW");
                    intent1.setDataAndType(Uri.parse(AdConfig.targets.get(AdConfig.selectedIndex)), "video/*");
                    context.startActivity(intent1);
                    senddisplaymessage();
                    break;
                case "call":
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // The target is used as a phone number, so "12345" becomes the URI
                    // "tel:12345".
                    intent.setData(Uri.parse("tel:" + AdConfig.targets.get(AdConfig.selectedIndex)));
                    context.startActivity(intent);
                    senddisplaymessage();
                    break;
                case "sms":

                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setType("vnd.android-dir/mms-sms");
                    intent2.putExtra("address", AdConfig.targets.get(AdConfig.selectedIndex));
                    intent2.putExtra("sms_body", AdConfig.dialogDefaultTexts.get(AdConfig.selectedIndex));
                    context.startActivity(intent2);
                    break;
                case "email":

                    Intent intent3 = new Intent(Intent.ACTION_SEND);
                    intent3.setType("text/html");
                    intent3.putExtra(Intent.EXTRA_EMAIL, new String[]{AdConfig.targets.get(AdConfig.selectedIndex)});
                    try {
                        // The default text is split on AppUtils.separator into subject and body,
                        // so "Hi" + separator + "Body" gives the subject "Hi" and the body "Body".
                        // With fewer than two parts the index throws, and both extras are
                        // overwritten with "".
                        String sub_and_text[] = AdConfig.dialogDefaultTexts.get(AdConfig.selectedIndex).split(AppUtils.separator);
                        intent3.putExtra(Intent.EXTRA_SUBJECT, sub_and_text[0]);
                        intent3.putExtra(Intent.EXTRA_TEXT, sub_and_text[1]);

                    } catch (Exception e) {
                        intent3.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent3.putExtra(Intent.EXTRA_TEXT, "");
                    }
                    context.startActivity(Intent.createChooser(intent3, "Send Email"));
                    break;
                case "edit":
                    // The data is set before the empty check, but an empty target still leaves
                    // without starting anything.
                    Intent intentEdit = new Intent(Intent.ACTION_EDIT);
                    intentEdit.setData(Uri.parse(AdConfig.targets.get(AdConfig.selectedIndex)));
                    if (AdConfig.targets.get(AdConfig.selectedIndex).equals(""))
                        break;
                    context.startActivity(intentEdit);
                    senddisplaymessage();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Resets View_Click to "View" and then starts an InstallReporter that receives this Splash,
     * using the thread pool on Honeycomb and later.
     */
    private void senddisplaymessage() {
        View_Click = "View";
        InstallReporter installReport = new InstallReporter(this, context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            installReport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            installReport.execute();
    }

    /**
     * Maps the telephony network-type constant to a readable name. Any type not listed here
     * returns "".
     */
    public String get_network(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        String result = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                result = "Unknown";
                break;
        }
        return result;
    }

    /**
     * Uses the Context passed in, not the field, and returns whatever static value LocationData
     * holds after construction.
     */
    public String country(Context context) {
        // the constructor fills the static country field
        new LocationData(context);

        return LocationData.country;
    }

    /**
     * Same rule as AdQueue.getFileName: "splash/a/pic.jpg" gives "pic.jpg", and a path with no
     * slash is returned whole.
     */
    String fileName(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf('/') + 1, fullPath.length());
    }
}
