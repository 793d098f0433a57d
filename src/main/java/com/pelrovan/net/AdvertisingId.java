/*
 * Returns the device advertising ID from AdvertisingIdLookup and caches the first result in static
 * fields, so every instance in the process reuses it after one lookup. A failed lookup is cached
 * as "" and is not tried again.
 */
package com.pelrovan.net;

import android.content.Context;
import android.util.Log;

public class AdvertisingId {
    Context context;
    static String cachedId = "";
    static Boolean loaded = false;
    public AdvertisingId(Context context) {
        this.context = context;
    }

    public String getAdvertisingId() {

        String id = "";
        if (loaded) {
            Log.d("advertisingId",cachedId);
            return  cachedId;
        }
        try {

            AdvertisingIdLookup googleAdId = AdvertisingIdLookup.forContext(context);
            id = googleAdId.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loaded = true;
        cachedId = id;
        Log.d("advertisingId",cachedId);
        return cachedId;

    }

}
