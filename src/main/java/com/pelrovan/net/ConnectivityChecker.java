/*
 * Reports whether the device has a connected active network, treating a missing
 * ConnectivityManager or the absence of an active network as offline.
 */
package com.pelrovan.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {

    /**
     * True when the active network is connected. Without a connectivity service or an active
     * network the device counts as offline.
     */
    public Boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
