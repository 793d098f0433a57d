package com.pelrovan.net;

import android.content.Context;

public class LocationData {

	public static String latitude = "1";
	public static String longitude = "1";
	public static String city = "1";
	public static String state = "1";
	public static String country = "1";
	public static String mcc = "1";
	public static String mnc = "1";
	public static String lac = "1";
	public static String cid = "1";

	public LocationData(Context context){

	}
}
