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
		ArrayList<Pair<String, String>> params2 = new ArrayList<>();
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
		String simOp = AppUtils.getSimOperator2(activity.getApplicationContext());
		String Manufacturer = android.os.Build.MANUFACTURER;
		String Model = android.os.Build.MODEL;
		String Device = android.os.Build.DEVICE;
		String Product = android.os.Build.PRODUCT;
		String screenSize = DeviceInfo.getScreenSize(activity);
		String packageVersion = DeviceInfo.getVersionCode(activity.getApplicationContext());
		String VersionName = DeviceInfo.getVersionName(activity.getApplicationContext());
		String sdkVersion = android.os.Build.VERSION.SDK;
		String packageName = activity.getPackageName();

		headerParams.add(new Pair<String, String>("Accept", "application/json"));

		params2.add(new Pair<String, String>("phoneId1", phoneId1));
		params2.add(new Pair<String, String>("phoneId2", phoneId2));
		params2.add(new Pair<String, String>("packageName", packageName));
		params2.add(new Pair<String, String>("adId", AdConfig.adIds.get(AdConfig.selectedIndex)));
		params2.add(new Pair<String, String>("ip", ""));
		params2.add(new Pair<String, String>("networkType", networkType));
		params2.add(new Pair<String, String>("adversion", AppUtils.adVersion));//Ad Version
		params2.add(new Pair<String, String>("VersionName", VersionName));
		params2.add(new Pair<String, String>("carrierName", carrierName));
		params2.add(new Pair<String, String>("SimOperatorName", simOp));
		params2.add(new Pair<String, String>("manufacturer", Manufacturer));
		params2.add(new Pair<String, String>("model", Model));
		params2.add(new Pair<String, String>("device", Device));
		params2.add(new Pair<String, String>("product", Product));
		params2.add(new Pair<String, String>("packageVersion", packageVersion));
		params2.add(new Pair<String, String>("sdkVersion", sdkVersion));
		params2.add(new Pair<String, String>("latitude", LocationData.latitude));
		params2.add(new Pair<String, String>("longitude", LocationData.longitude));
		params2.add(new Pair<String, String>("city", LocationData.city));
		params2.add(new Pair<String, String>("state", LocationData.state));
		params2.add(new Pair<String, String>("country", LocationData.country));
		params2.add(new Pair<String, String>("cid", LocationData.cid));
		params2.add(new Pair<String, String>("mcc", LocationData.mcc));
		params2.add(new Pair<String, String>("mnc", LocationData.mnc));
		params2.add(new Pair<String, String>("lac", LocationData.lac));
		String advertisingId = new AdvertisingId(activity.getApplicationContext()).getAdvertisingId();
		params2.add(new Pair<String, String>("GAI", advertisingId));
		params2.add(new Pair<String, String>("token_identity", activity.identity));
		params2.add(new Pair<String, String>("screenSize", screenSize));
		params2.add(new Pair<String, String>("status", result));	
		try{
			
				String wp=AppUtils.getWebServiceHost(activity);
				poster.send(HttpMethod.POST, AppUtils.webServiceBase+wp + AppUtils.adsServicePath + "adi/", headerParams,
						params2);
			
		}catch( Exception e){
			ErrorReporter r = new ErrorReporter(activity.getApplicationContext());
			String ActivityName = "Splash";
			String method="ires web service";
			String[] s = new String[]{method, e.toString(), ActivityName};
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
