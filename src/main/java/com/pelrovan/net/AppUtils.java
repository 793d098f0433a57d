package com.pelrovan.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
	public static String adVersion = "2.361";

    public static String versionName = "95_10_13";
    public static String carrierName = "";
    public static String networkOperatorName = "";
	public static String simOperator = "";
    public static String networkTypeName = "";
    public static String installDate = "";
    public static String cachedWebServiceHost = "";

	public static String videoDirectory = "/mnt/sdcard/@Video/";
	public static String videoXmlFileName = "AVxml.txt";
	public static String separator = "##";

    public static String webServiceBase = "http://webservice";
    public static String adsServicePath = ".adservice.example/ads.svc/";
    public static String adPagePath = ".adservice.example/ad.aspx";
    public static String emptyText = "";
    public static String typeImage = "image";
    public static String typeWebview = "webview";
    public static String typeWebviewStayIn = "webview_with_button_stay_in";
    public static String typeWebviewGoOut = "webview_with_button_go_out";
    public static String typePopup = "popup";
    public static String typeForceClose = "forceclose";
    public static String typeNotiQueue = "noti_queue";
    public static String typeBanner = "banner";
    public static String typeList = "list";
	public static String typeSplash = "splash";
	public static String offlineAdXmlDir = "/offline_ad_xml";
	public static String xmlFileName = "xml.xml";
	public static String offlineBannerDir = "/OfflineBanner";
	public static String notiAdDir = "/noti_ad";
	public static String offlineListDir = "/OfflineList";
	public static String offlineSplashDir = "/OfflineSplash";

    public static String sentToastMessage = "پیام با موفقیت ارسال شد";
    public static String lightGrayColor = "#E5E5E5";
    public static String blackColor = "#000000";
    public static String blueColor = "#0F6AC7";
	public static String translucentBlackColor = "#80000000";
    public static int maxRetries = 10;

    public static String getWebServiceHost(Context context){
        String webserviceHostname = "";

        try {
            int resId = context.getResources().getIdentifier("webservice_chooser", "string", context.getPackageName());
            webserviceHostname = context.getString(resId);

        } catch (Exception e) {
			webserviceHostname = "";
        }
        return webserviceHostname;
    }
    public static boolean hasWriteStoragePermission(Context context){
    	try{
			int hasWritePermission = context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return(hasWritePermission == PackageManager.PERMISSION_GRANTED);
		}
		catch (Exception e){

		}
		return true;
    }
	public static boolean hasSendSmsPermission(Context context){
		try {
			int hasSendSmsPermission = context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.SEND_SMS);
			return (hasSendSmsPermission == PackageManager.PERMISSION_GRANTED);
		}
		catch (Exception e){

		}
		return true;
	}
    public static void showToast(Context context, String message){
        if(message.equals("")){
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }
	public static String getCarrierName(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName();
		return carrierName;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager telephonyManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = telephonyManager.getSimOperator();
		return carrierName;
	}

	public static String getNetworkTypeName(Context context) {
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

	public static String getInstallDate(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String installDate = "";
		try {
            String tag = "ZZTDATE";
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			Date d = new Date(packageInfo.firstInstallTime);
			Log.d(tag, "Installed: " + d.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date resultdate = new Date(packageInfo.firstInstallTime);
			installDate = sdf.format(resultdate);
			Log.d(tag, "Installed: " + installDate);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return installDate;
	}


}
