/*
 * Background task that posts one view report for the selected ad to the savi/ endpoint of the ads
 * service. It takes the shared device fields from SplashDownloadTask.deviceFields, inserts the ad
 * id and appends a light-view flag. A failure is passed to ErrorReporter and is never thrown.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.net.HttpMethod;
import com.pelrovan.net.HttpPoster;

import java.util.ArrayList;

/**
 * Reports the display of a popup ad, which opens its target without MainActivity, to savi/ with
 * the fields of AdEventTask's view report.
 */
class InstallReporter extends AsyncTask<Void, Void, Void> {

    final Splash splash;
    final Context context;

    InstallReporter(Splash splash, Context context) {
        this.splash = splash;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<String, String>("Accept", "application/json"));
        // The network type comes from Splash.get_network and the token identity from
        // Splash.identity, whereas the gsa/ request sends AppUtils.emptyText.
        ArrayList<Pair<String, String>> fields = SplashDownloadTask.deviceFields(context, splash.get_network(context), Splash.identity);
        // Index 3 puts adId right after packageName, because deviceFields starts with phoneId1,
        // phoneId2 and packageName.
        fields.add(3, new Pair<String, String>("adId", AdConfig.adIds.get(AdConfig.selectedIndex)));
        // No image is shown: the view counts as a light one, as a text ad does.
        fields.add(new Pair<String, String>("IsLightView", "0"));
        try {
            String webServiceHost = AppUtils.getWebServiceHost(context);
            new HttpPoster().send(HttpMethod.POST, AppUtils.webServiceBase + webServiceHost + AppUtils.adsServicePath + "savi/", headers, fields);
        } catch (Exception e) {
            // The report runs on its own ErrorReporter task, on the thread pool from Honeycomb on,
            // so it does not queue behind tasks on the serial executor.
            ErrorReporter reporter = new ErrorReporter(context);
            String[] report = {"savi web service", e.toString(), "Splash"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report);
            else
                reporter.execute(report);
            e.printStackTrace();
        }
        return null;
    }
}
