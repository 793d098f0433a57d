package com.pelrovan.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;

public class ErrorReporter extends AsyncTask<String,String,Void> {

    private Context context;
    AndroidIdProvider identity;

    public ErrorReporter(Context context){
        this.context = context;
        identity = new AndroidIdProvider(context);
    }


    @Override
    protected Void doInBackground(String... params) {
        return sendErrorNotification(params);
    }

    protected Void sendErrorNotification(String... params){
        HttpPoster poster = new HttpPoster();
        final ArrayList<Pair<String,String>> values = new ArrayList<Pair<String,String>>();
        final ArrayList<Pair<String,String>> headers = new ArrayList<Pair<String, String>>();

        String androidId = identity.getId();
        String installationId = new InstallationIdProvider(context).getId();
        String sdkVersion = Build.VERSION.SDK;
        String versionCode = DeviceInfo.getVersionCode(context);
        String versionName = DeviceInfo.getVersionName(context);
        String packageName = context.getPackageName();

        headers.add(new Pair<String, String>("Accept", "application/json"));

        values.add(new Pair<String, String>("phoneId1",androidId));
        values.add(new Pair<String, String>("phoneId2", installationId));
        values.add(new Pair<String, String>("packageName", packageName));
        values.add(new Pair<String, String>("Version",versionCode));
        values.add(new Pair<String, String>("VersionName",versionName));
        values.add(new Pair<String, String>("sdkVersion",sdkVersion));
        values.add(new Pair<String, String>("source",params[0]));
        values.add(new Pair<String, String>("details",params[1]));
        values.add(new Pair<String, String>("adType",params[2]));



        try{
            String hostname = AppUtils.getWebServiceHost(context);
            String getUrl = AppUtils.webServiceBase + hostname + AppUtils.adsServicePath + "le/";
            poster.send(HttpMethod.POST, getUrl, headers, values);
            return null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
