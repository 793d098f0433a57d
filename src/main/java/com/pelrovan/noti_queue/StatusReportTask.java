package com.pelrovan.noti_queue;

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

import java.util.ArrayList;

class StatusReportTask extends AsyncTask<String, String, Void> {
    AndroidIdProvider idProvider;
    Context context;
    final Noti_Click_Handler handler;

    StatusReportTask(Noti_Click_Handler handler, Context context) {
        this.handler = handler;
        this.idProvider = new AndroidIdProvider(handler.getApplicationContext());
        this.context = context;
    }

    protected Void postStatus(String... params) {
        HttpPoster poster = new HttpPoster();
        String status = params[0];
        ArrayList<Pair<String, String>> postValues = new ArrayList<>();
        ArrayList<Pair<String, String>> header = new ArrayList<>();

        LocationData l = new LocationData(context);

        String phoneId1 = idProvider.getId();
        String phoneId2 = new InstallationIdProvider(context).getId();
        String networkType = handler.get_network(handler.getApplicationContext());
        String carrierName = AppUtils.getCarrierName(handler.getApplicationContext());
        String simOperatorName = AppUtils.getSimOperator(handler.getApplicationContext());
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;
        String screenSize = DeviceInfo.getScreenSize(context);
        String packageVersion = DeviceInfo.getVersionCode(handler.getApplicationContext());
        String versionName = DeviceInfo.getVersionName(handler.getApplicationContext());
        String sdkVersion = Build.VERSION.SDK;
        String packageName = handler.getPackageName();
        header.add(new Pair<String, String>("Accept", "application/json"));
        postValues.add(new Pair<String, String>("phoneId1", phoneId1));
        postValues.add(new Pair<String, String>("phoneId2", phoneId2));
        postValues.add(new Pair<String, String>("packageName", packageName));
        postValues.add(new Pair<String, String>("adId", handler.ad_code));
        postValues.add(new Pair<String, String>("ip", ""));
        postValues.add(new Pair<String, String>("networkType", networkType));
        postValues.add(new Pair<String, String>("adversion", AppUtils.adVersion));
        postValues.add(new Pair<String, String>("carrierName", carrierName));
        postValues.add(new Pair<String, String>("SimOperatorName", simOperatorName));
        postValues.add(new Pair<String, String>("manufacturer", manufacturer));
        postValues.add(new Pair<String, String>("model", model));
        postValues.add(new Pair<String, String>("device", device));
        postValues.add(new Pair<String, String>("product", product));
        postValues.add(new Pair<String, String>("packageVersion", packageVersion));
        postValues.add(new Pair<String, String>("VersionName", versionName));
        postValues.add(new Pair<String, String>("sdkVersion", sdkVersion));
        postValues.add(new Pair<String, String>("latitude", LocationData.latitude));
        postValues.add(new Pair<String, String>("longitude", LocationData.longitude));
        postValues.add(new Pair<String, String>("city", LocationData.city));
        postValues.add(new Pair<String, String>("state", LocationData.state));
        postValues.add(new Pair<String, String>("country", LocationData.country));
        postValues.add(new Pair<String, String>("cid", LocationData.cid));
        postValues.add(new Pair<String, String>("mcc", LocationData.mcc));
        postValues.add(new Pair<String, String>("mnc", LocationData.mnc));
        postValues.add(new Pair<String, String>("lac", LocationData.lac));
        String advertisingId = new AdvertisingId(handler.getApplicationContext()).getAdvertisingId();
        postValues.add(new Pair<String, String>("GAI", advertisingId));
        postValues.add(new Pair<String, String>("token_identity", AppUtils.emptyText));
        postValues.add(new Pair<String, String>("screenSize", screenSize));
        postValues.add(new Pair<String, String>("status", status));


        try {
            String webServiceHost = AppUtils.getWebServiceHost(context);
            poster.send(HttpMethod.POST, AppUtils.webServiceBase + webServiceHost + AppUtils.adsServicePath + "adi/", header, postValues);
        } catch (Exception e) {
            ErrorReporter reporter = new ErrorReporter(handler.getApplicationContext());
            String[] report = {"ires web service", e.toString(), "Notification"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report);
            } else {
                reporter.execute(report);
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return postStatus(params);
    }
}
