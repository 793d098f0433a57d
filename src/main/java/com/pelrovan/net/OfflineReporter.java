package com.pelrovan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class OfflineReporter extends AsyncTask<Void,Void,Void> {

	private Context context;

	public static Boolean enabled = true;

	AndroidIdProvider identity;
	public Boolean forceSend = false;

	public OfflineReporter(Context context){
		this.context = context;
		identity = new AndroidIdProvider(context);
	}


	@Override
	protected Void doInBackground(Void... params) {
		return sendReport(params);

	}

	protected Void sendReport(Void... params){

		if(!enabled && !forceSend){
			return null;
		}
		enabled = false;
		forceSend = false;

		OfflineReportStore reportStore = new OfflineReportStore(context);
		int index = reportStore.nextActiveIndex();
		Boolean fullUpdate = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String token_identity = prefs.getString("Offline_Identity","");

		HttpPoster httpPoster = new HttpPoster();
		final ArrayList<Pair<String,String>> inputValues = new ArrayList<Pair<String,String>>();
		final ArrayList<Pair<String,String>> inputHeaders = new ArrayList<Pair<String, String>>();

		//  START -- Update Identity Data
		LocationData locationData = new LocationData(context);

		String androidId = identity.getId();
		String installationId = new InstallationIdProvider(context).getId();
		String networkType = getNetworkTypeName(context);
		String carrierName = AppUtils.getCarrierName(context);
		String simOperator = AppUtils.getSimOperator(context);
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String device = Build.DEVICE;
		String product = Build.PRODUCT;
		String screenSize = DeviceInfo.getScreenSize(context);
		String versionCode = DeviceInfo.getVersionCode(context);
		String versionName = DeviceInfo.getVersionName(context);
		String sdkVersion = Build.VERSION.SDK;
		String packageName = context.getPackageName();

		inputHeaders.add(new Pair<String, String>("Accept", "application/xml"));
		inputValues.add(new Pair<String, String>("phoneId1",androidId));
		inputValues.add(new Pair<String, String>("phoneId2", installationId));
		inputValues.add(new Pair<String, String>("packageName", packageName));
		inputValues.add(new Pair<String, String>("ip",""));
		inputValues.add(new Pair<String, String>("networkType",networkType));
		inputValues.add(new Pair<String, String>("adversion",AppUtils.adVersion));
		inputValues.add(new Pair<String, String>("carrierName",carrierName));
		inputValues.add(new Pair<String, String>("SimOperatorName",simOperator));
		inputValues.add(new Pair<String, String>("manufacturer",manufacturer));
		inputValues.add(new Pair<String, String>("model", model));
		inputValues.add(new Pair<String, String>("device", device));
		inputValues.add(new Pair<String, String>("product", product));
		inputValues.add(new Pair<String, String>("Version",versionCode));
		inputValues.add(new Pair<String, String>("VersionName",versionName));
		inputValues.add(new Pair<String, String>("sdkVersion",sdkVersion));
		inputValues.add(new Pair<String, String>("latitude",locationData.latitude));
		inputValues.add(new Pair<String, String>("longitude",locationData.longitude));
		inputValues.add(new Pair<String, String>("city",locationData.city));
		inputValues.add(new Pair<String, String>("state",locationData.state));
		inputValues.add(new Pair<String, String>("country",locationData.country));
		inputValues.add(new Pair<String, String>("cid",locationData.cid));
		inputValues.add(new Pair<String, String>("mcc",locationData.mcc));
		inputValues.add(new Pair<String, String>("mnc",locationData.mnc));
		inputValues.add(new Pair<String, String>("lac",locationData.lac));
		inputValues.add(new Pair<String, String>("GAI",new AdvertisingId(context.getApplicationContext()).getAdvertisingId()));
		inputValues.add(new Pair<String, String>("token_identity", token_identity));
		inputValues.add(new Pair<String, String>("screenSize", screenSize));
		// END -- Update Identity Data

		// the counts as stored, put back if they can't be sent
		String unsent = prefs.getString(reportStore.prefsKey, "");
		while(index != -1){
			String id = reportStore.getName(index);
			int views = reportStore.getViews(index);
			if(views > 0){
				fullUpdate = false;
				inputValues.add(new Pair<String, String>("View_"+id,views+""));
				Log.d("offline reporter", "View_"+id+" "+views+"");
			}
			reportStore.resetViews(index);
			int clicks = reportStore.getClicks(index);
			if(clicks > 0){
				fullUpdate = false;
				inputValues.add(new Pair<String, String>("Click_"+id,clicks+""));
				Log.d("offline reporter", "Click_"+id+" "+clicks+"");
			}
			reportStore.resetClicks(index);
			index = reportStore.nextActiveIndex();
		}

		try{
			// if there is any data to send
			if(!fullUpdate){
				String hostname = AppUtils.getWebServiceHost(context);
				String getUrl = AppUtils.webServiceBase + hostname + AppUtils.adsServicePath + "gacav/";
				httpPoster.send(HttpMethod.POST, getUrl, inputHeaders, inputValues);
				if (httpPoster.responseCode != HttpURLConnection.HTTP_OK)
					throw new IOException("gacav/ replied " + httpPoster.responseCode);

			}
		}
		catch (Exception e){
			// the counts go back, and a new store loads them for every store
			prefs.edit().putString(reportStore.prefsKey, unsent).commit();
			new OfflineReportStore(context);
			ErrorReporter task =  new ErrorReporter(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(ErrorReporter.THREAD_POOL_EXECUTOR, new String[] { "Reporting noti", e.toString(),"OfflineReporting"});
			else
				task.execute(new String[] { "Reporting noti", e.toString(),"OfflineReporting"});

			e.printStackTrace();
		}
		return null;
	}

	public String getNetworkTypeName(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		int n = telephonyManager.getNetworkType();
		String networkTypeName = "";
		switch (n) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:{networkTypeName = "Unknown";}
			break;
			case TelephonyManager.NETWORK_TYPE_GPRS : {networkTypeName = "GPRS";}
			break;
			case TelephonyManager.NETWORK_TYPE_CDMA : {networkTypeName = "CDMA";}
			break;
			case TelephonyManager.NETWORK_TYPE_EDGE : {networkTypeName = "EDGE";}
			break;
			case TelephonyManager.NETWORK_TYPE_UMTS : {networkTypeName = "UMTS";}
			break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0 : {networkTypeName = "EVDO rev. 0";}
			break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A : {networkTypeName = "EVDO rev. A";}
			break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B : {networkTypeName = "EVDO rev. B";}
			break;
			case TelephonyManager.NETWORK_TYPE_1xRTT : {networkTypeName = "1xRTT";}
			break;
			case TelephonyManager.NETWORK_TYPE_HSDPA : {networkTypeName = "HSDPA";}
			break;
			case TelephonyManager.NETWORK_TYPE_HSUPA : {networkTypeName = "HSUPA";}
			break;
			case TelephonyManager.NETWORK_TYPE_HSPA : {networkTypeName = "HSPA";}
			break;
			case TelephonyManager.NETWORK_TYPE_IDEN: {networkTypeName = "iDen";}
			break;
			case TelephonyManager.NETWORK_TYPE_EHRPD : {networkTypeName = "eHRPD";}
			break;
			case TelephonyManager.NETWORK_TYPE_LTE : {networkTypeName = "LTE";}
			break;
			case TelephonyManager.NETWORK_TYPE_HSPAP : {networkTypeName = "HSPA+";}
			break;
		}
		return networkTypeName;
	}


}
