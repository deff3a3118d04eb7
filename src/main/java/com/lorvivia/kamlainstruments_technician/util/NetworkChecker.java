/*
 * Reports whether the device has an active network that is connected or connecting.
 */
package com.lorvivia.kamlainstruments_technician.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context = null;

    public NetworkChecker(Context context){
        this.context = context;
    }

    public final boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, networkInfo is null, which counts as offline.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
