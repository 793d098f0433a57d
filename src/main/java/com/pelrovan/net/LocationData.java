package com.pelrovan.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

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

	/**
	 * Fills the static fields from the last known location and the telephony network. A field
	 * whose source can't be had keeps its value.
	 */
	public LocationData(Context context){
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
			if (location != null) {
				latitude = "" + location.getLatitude();
				longitude = "" + location.getLongitude();
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					if (address.getLocality() != null) city = address.getLocality();
					if (address.getAdminArea() != null) state = address.getAdminArea();
					if (address.getCountryName() != null) country = address.getCountryName();
				}
			}
		} catch (Exception e) {
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The operator is the MCC (3 digits) followed by the MNC (2 or 3 digits).
			String operator = telephonyManager.getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				mcc = operator.substring(0, 3);
				mnc = operator.substring(3);
			}
			if (telephonyManager.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cell = (GsmCellLocation) telephonyManager.getCellLocation();
				lac = "" + cell.getLac();
				cid = "" + cell.getCid();
			}
		} catch (Exception e) {
		}
	}
}
