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

class AdEventTask extends AsyncTask<Void, Void, Void> {
	
	AndroidIdProvider idHelper ;
	Context activity;
	final MainActivity activity2 ;
	AdEventTask(MainActivity a,Context c,String s) {
		activity2=a;
    	activity=c;
		idHelper = new AndroidIdProvider(a.getApplicationContext());
		this.tag=s;
	}
	String tag="";

	@Override
	protected Void doInBackground(Void... params) {
		HttpPoster poster = new HttpPoster();

		final ArrayList<Pair<String, String>> params2 = new ArrayList<>();//Parameters
		ArrayList<Pair<String, String>> headerParams = new ArrayList<>();//hEADER
		// Collects location and cell info into the static fields read below
		new LocationData(activity);
		String phoneId1 = idHelper.getId();

		InstallationIdProvider installationIdProvider = new InstallationIdProvider(
				activity);
		String phoneId2 = installationIdProvider.getId();

		final String networkType = activity2.get_network(activity2.getApplicationContext());

		String carrierName = AppUtils.getCarrierName(activity2.getApplicationContext());
		String simOp = AppUtils.getSimOperator2(activity2.getApplicationContext());
		String Manufacturer = android.os.Build.MANUFACTURER;
		String Model = android.os.Build.MODEL;
		String Device = android.os.Build.DEVICE;
		String Product = android.os.Build.PRODUCT;
		String screenSize = DeviceInfo.getScreenSize(activity2);
		String Verion = DeviceInfo.getVersionCode(activity2.getApplicationContext());
		String VersionName = DeviceInfo.getVersionName(activity);
		String sdkVersion = android.os.Build.VERSION.SDK;
		String packageName = activity2.getPackageName();
		headerParams.add(new Pair<String, String>("Accept", "application/json"));
		
		params2.add(new Pair<String, String>("phoneId1", phoneId1));
		params2.add(new Pair<String, String>("phoneId2", phoneId2));
		params2.add(new Pair<String, String>("packageName", packageName));
		Log.d("xml_splash_state:","xml size : "+AdConfig.adIds.size()+" -- choosen_index : "+AdConfig.selectedIndex);
		params2.add(new Pair<String, String>("adId", AdConfig.adIds.get(AdConfig.selectedIndex)));
		params2.add(new Pair<String, String>("ip", ""));
		params2.add(new Pair<String, String>("networkType", networkType));
		params2.add(new Pair<String, String>("adversion", AppUtils.adVersion));
		
		params2.add(new Pair<String, String>("carrierName", carrierName));
		params2.add(new Pair<String, String>("SimOperatorName", simOp));
		params2.add(new Pair<String, String>("manufacturer", Manufacturer));
		params2.add(new Pair<String, String>("model", Model));
		params2.add(new Pair<String, String>("device", Device));
		params2.add(new Pair<String, String>("product", Product));
		params2.add(new Pair<String, String>("Version", Verion));
		params2.add(new Pair<String, String>("VersionName", VersionName));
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
		String advertisingId = new AdvertisingId(activity2.getApplicationContext()).getAdvertisingId();
		params2.add(new Pair<String, String>("GAI", advertisingId));
		params2.add(new Pair<String, String>("token_identity", activity2.identity));
		params2.add(new Pair<String, String>("screenSize", screenSize));

		
		try {
			
			 
			String wp=AppUtils.getWebServiceHost(activity2);
			if(activity2.View_Click.equals("View"))//savi Service
			 {
				activity2.store.recordView(AdConfig.adIds.get(AdConfig.selectedIndex));
				params2.add(new Pair<String, String>("IsLightView", activity2.View_Mode));
				poster.send(HttpMethod.POST, AppUtils.webServiceBase+wp + AppUtils.adsServicePath + "savi/", headerParams, params2);
			}
			 else if(activity2.View_Click.equals("Click"))//saci Service
			 {
			 activity2.store.recordClick(AdConfig.adIds.get(AdConfig.selectedIndex));
			 poster.send(HttpMethod.POST, AppUtils.webServiceBase+wp + AppUtils.adsServicePath + "saci/", headerParams, params2);
			 
			 }

		} catch(Exception e){
		ErrorReporter r = new ErrorReporter(activity2.getApplicationContext());
		String ActivityName = "Splash";
		String method="savi or saci web services";
		String[] s = new String[]{method, e.toString(), ActivityName};
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
		}else{
			r.execute(s);
		}
		activity2.finish();
		e.printStackTrace();
	}

		
			return null;
	}
}
