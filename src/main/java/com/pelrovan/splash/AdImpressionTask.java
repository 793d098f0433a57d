package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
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

class AdImpressionTask extends AsyncTask<String, Void, Void>
{
	AndroidIdProvider idHelper;
	final MainActivity activity;
	AdImpressionTask(MainActivity a, Context c)
	{
		activity = a;
		idHelper = new AndroidIdProvider(a.getApplicationContext());
		this.context = c;
	}

	Context context;

	@Override
	protected Void doInBackground(String... params)
	{
		HttpPoster poster = new HttpPoster();
		String result = params[0];
		Log.d("splash dl res ", result);
		ArrayList<Pair<String, String>> postData = new ArrayList<>();
		//Parameters
		ArrayList<Pair<String, String>> headerParams = new ArrayList<>();
		//Header
		// Collects location and cell info into the static fields read below
		new LocationData(context);
		String phoneId1 = idHelper.getId();

		InstallationIdProvider installationIdProvider = new InstallationIdProvider(context);	
		String phoneId2 = installationIdProvider.getId();

		final String networkType =activity.get_network(activity.getApplicationContext());
		String carrierName = AppUtils.getCarrierName(activity.getApplicationContext());
		String simOp = AppUtils.getSimOperator(activity.getApplicationContext());
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		String device = android.os.Build.DEVICE;
		String product = android.os.Build.PRODUCT;
		String screenSize = DeviceInfo.getScreenSize(activity);
		String packageVersion = DeviceInfo.getVersionCode(activity.getApplicationContext());
		String versionName = DeviceInfo.getVersionName(activity.getApplicationContext());
		String sdkVersion = android.os.Build.VERSION.SDK;
		String packageName = activity.getPackageName();

		headerParams.add(new Pair<String, String>("Accept", "application/json"));

		postData.add(new Pair<String, String>("phoneId1", phoneId1));
		postData.add(new Pair<String, String>("phoneId2", phoneId2));
		postData.add(new Pair<String, String>("packageName", packageName));
		postData.add(new Pair<String, String>("adId", AdConfig.adIds.get(AdConfig.selectedIndex)));
		postData.add(new Pair<String, String>("ip", ""));
		postData.add(new Pair<String, String>("networkType", networkType));
		postData.add(new Pair<String, String>("adversion", AppUtils.adVersion));//Ad Version
		postData.add(new Pair<String, String>("VersionName", versionName));
		postData.add(new Pair<String, String>("carrierName", carrierName));
		postData.add(new Pair<String, String>("SimOperatorName", simOp));
		postData.add(new Pair<String, String>("manufacturer", manufacturer));
		postData.add(new Pair<String, String>("model", model));
		postData.add(new Pair<String, String>("device", device));
		postData.add(new Pair<String, String>("product", product));
		postData.add(new Pair<String, String>("packageVersion", packageVersion));
		postData.add(new Pair<String, String>("sdkVersion", sdkVersion));
		postData.add(new Pair<String, String>("latitude", LocationData.latitude));
		postData.add(new Pair<String, String>("longitude", LocationData.longitude));
		postData.add(new Pair<String, String>("city", LocationData.city));
		postData.add(new Pair<String, String>("state", LocationData.state));
		postData.add(new Pair<String, String>("country", LocationData.country));
		postData.add(new Pair<String, String>("cid", LocationData.cid));
		postData.add(new Pair<String, String>("mcc", LocationData.mcc));
		postData.add(new Pair<String, String>("mnc", LocationData.mnc));
		postData.add(new Pair<String, String>("lac", LocationData.lac));
		String advertisingId = new AdvertisingId(activity.getApplicationContext()).getAdvertisingId();
		postData.add(new Pair<String, String>("GAI", advertisingId));
		postData.add(new Pair<String, String>("token_identity", activity.identity));
		postData.add(new Pair<String, String>("screenSize", screenSize));
		postData.add(new Pair<String, String>("status", result));	
		try{
			
				String webServiceHost=AppUtils.getWebServiceHost(activity);
				poster.send(HttpMethod.POST, AppUtils.webServiceBase+webServiceHost + AppUtils.adsServicePath + "adi/", headerParams,
						postData);
			
		}catch( Exception e){
			ErrorReporter r = new ErrorReporter(activity.getApplicationContext());
			String activityName = "Splash";
			String method="ires web service";
			String[] s = new String[]{method, e.toString(), activityName};
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
			}else{
				r.execute(s);
			}
			activity.finish();
			e.printStackTrace();
		}
		return null;
	}
}
