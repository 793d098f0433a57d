/*
 * Checks which of five app-store packages are installed and points store intents at them.
 * listInstalledMarkets must run first on an instance, because it is the only method that sets the
 * context isInstalled needs; the no-argument constructor leaves that context null.
 */
package com.pelrovan.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class MarketChecker {


    Context context;
    String separator = ",";

    public static String playStorePackage = "com.android.vending";
    public static String bazaarPackage = "com.farsitel.bazaar";
    public static String myketPackage = "ir.mservices.market";
    public static String candoPackage = "com.ada.market";
    public static String iranAppsPackage = "ir.tgbs.android.iranapp";

    public static String playStoreLabel = "PLAY_STORE";
    public static String bazaarLabel = "CAFFE_BAZZAR";
    public static String myketLabel = "MYKET";
    public static String candoLabel = "CANDO";
    public static String iranAppsLabel = "IRAN_APPS";

    public static String googlePrefix = "google";
    public static String marketPrefix = "market";
    public static String bazaarPrefix = "bazaar";
    public static String myketPrefix = "myket";
    public static String candoPrefix = "cando";


    public MarketChecker() {
    }

    /**
     * Builds the label list in a fixed order, each label followed by a comma except the last
     * store's. Example: with only the first store installed the result is its label plus ","; with
     * only the last it is the bare label; with none it is "".
     */
    public String listInstalledMarkets(Context context) {
        this.context = context;
        String result = "";
        if (isInstalled(playStorePackage))
            result += playStoreLabel + separator;
        if (isInstalled(bazaarPackage))
            result += bazaarLabel + separator;
        if (isInstalled(candoPackage))
            result += candoLabel + separator;
        if (isInstalled(myketPackage))
            result += myketLabel + separator;
         if (isInstalled(iranAppsPackage))
            result += iranAppsLabel;
        return result;
    }

    private Boolean isInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException is the signal that
            // the package is absent.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public Boolean isBazaarInstalled() {
        return isInstalled(bazaarPackage);
    }

    public Boolean isMyketInstalled() {
        return isInstalled(myketPackage);
    }

    public Boolean isPlayStoreInstalled() {
        return isInstalled(playStorePackage);
    }
    public Boolean isCandoInstalled() {
        return isInstalled(candoPackage);
    }

    public String applyMarketPackage(Intent[] intents, String intent) {
        if (intent.startsWith(googlePrefix)) {
            if (isPlayStoreInstalled())
                intents[0].setPackage(playStorePackage);
            intent = marketPrefix + intent.substring(6);
        } else if (intent.startsWith(bazaarPrefix)) {
            if (isBazaarInstalled())
                intents[0].setPackage(bazaarPackage);
        } else if (intent.startsWith(myketPrefix)) {
            if (isMyketInstalled())
                intents[0].setPackage(myketPackage);
        } else if (intent.startsWith(candoPrefix)) {
            if (isCandoInstalled())
                intents[0].setPackage(candoPackage);
        }
        return intent;
    }
}
