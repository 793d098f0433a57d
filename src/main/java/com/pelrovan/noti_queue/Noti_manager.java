package com.pelrovan.noti_queue;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.ConnectivityChecker;
import com.pelrovan.net.OfflineReportStore;
import com.pelrovan.net.OfflineReporter;
import com.pelrovan.net.PreferenceCounter;

public class Noti_manager extends IntentService {
    public Noti_manager() {
        super("Click_Noti");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        StartNoti();
    }

    void StartNoti() {
        AdQueue.context = getApplicationContext();
        AdQueue.clearAll();
        AdQueue.loadFromXml();
        AdQueue.removeInvalid();
        int adindex = chooser();
        if (adindex == -1)
            return;
        OfflineReportStore reportStore = new OfflineReportStore(this);
        reportStore.recordView(AdQueue.adIds.get(adindex));
        Boolean isOnlineNow = new ConnectivityChecker().isConnected(this);
        if (isOnlineNow) {
            OfflineReporter reporter = new OfflineReporter(this);
            reporter.forceSend = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                reporter.execute();
            }
        }

        PreferenceCounter counter = new PreferenceCounter(this, AdQueue.adIds.get(adindex));
        counter.increment();
        send(adindex);
    }

    void send(int adindex) {
        Intent i = new Intent(this, NotiService.class);
        i.putExtra("ad_index", adindex);
        i.putExtra("message", AdQueue.messages.get(adindex));
        i.putExtra("title", AdQueue.titles.get(adindex));
        i.putExtra("icon_url", AdQueue.images.get(adindex));
        i.putExtra("intent", AdQueue.intents.get(adindex));
        i.putExtra("intentType", AdQueue.intentTypes.get(adindex));
        i.putExtra("smallIcon", AdQueue.smallIcons.get(adindex));
        i.putExtra("ad_code", AdQueue.adIds.get(adindex));
        i.putExtra("defualt_text", AdQueue.defaultTexts.get(adindex));
        i.putExtra("packagename", AdQueue.packages.get(adindex));
        i.putExtra("isSticky", AdQueue.isSticky.get(adindex));
        i.putExtra("showingDelay", AdQueue.notiDelayMins.get(adindex));
        startService(i);
    }

    //-------------------------------------
//-----------ad_chooser-----------
//-------------------------------------
    int chooser() {
        // online ads
        Boolean isOnlineNow = new ConnectivityChecker().isConnected(this);
        if (isOnlineNow) {
            int adindex = online_ad_chooser();
            if (adindex != -1)
                return adindex;
        } else {
            // offline ads
            int adindex = offline_ad_chooser();
            if (adindex != -1)
                return adindex;
        }
        return -1;//no ad is present
    }

    //-------------------------------------
//--------ADs for online user----------
//-------------------------------------
    int online_ad_chooser() {
        if (AdQueue.adIds.size() < 1)
            return -1;//no ad


        //------first ad which is not marked as offline-------
        int minindex = -1;
        for (int i = 0; i < AdQueue.adIds.size(); i++) {
            if (!AdQueue.offlineFlags.get(i)) {
                minindex = i;
                break;
            }
        }
        if (minindex == -1)
            return -1;


        PreferenceCounter p = new PreferenceCounter(this, AdQueue.adIds.get(minindex));
        int adCount = Integer.MAX_VALUE;
        // stays -1 when every online ad has reached its display limit
        int chosenIndex = -1;
        //------choose the least shown online ad-------
        for (int i = 0; i < AdQueue.adIds.size(); i++) {
            if (AdQueue.offlineFlags.get(i))
                continue;
            PreferenceCounter counter = new PreferenceCounter(this, AdQueue.adIds.get(i));
            int temp = counter.getCount();
            if ((Integer.parseInt(AdQueue.maxDisplayTimes.get(i)) - temp) <= 0)
                continue;
            if (adCount >= temp) {
                adCount = temp;
                chosenIndex = i;
            }
        }
        return chosenIndex;
    }

    //-------------------------------------
//-------- Offline ADs----------
//-------------------------------------
    int offline_ad_chooser() {
        if (AdQueue.adIds.size() < 1)
            return -1;//no ad

        // only ads which are marked as offline
        int minindex = -1;
        for (int i = 0; i < AdQueue.adIds.size(); i++) {
            if (AdQueue.offlineFlags.get(i)) {
                minindex = i;
                break;
            }
        }

        if (minindex == -1)
            return -1;

        PreferenceCounter p = new PreferenceCounter(this, AdQueue.adIds.get(minindex));
        int adCount = Integer.MAX_VALUE;
        // stays -1 when every offline ad has reached its display limit
        int chosenIndex = -1;
        //------get the minimum------
        for (int i = 0; i < AdQueue.adIds.size(); i++) {
            if (!AdQueue.offlineFlags.get(i))
                continue;
            PreferenceCounter counter = new PreferenceCounter(this, AdQueue.adIds.get(i));
            int temp = counter.getCount();
            if ((Integer.parseInt(AdQueue.maxDisplayTimes.get(i)) - temp) <= 0)
                continue;
            if (adCount >= temp) {
                adCount = temp;
                chosenIndex = i;
            }
        }
        return chosenIndex;
    }
}
