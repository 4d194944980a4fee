/*
 * Reports whether any network the system knows of is currently connected.
 */
package com.renrerio.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {

    private Context context;


    /**
     * Package-private, so only classes in this package, such as AssetDownloader, can construct it.
     */
    NetworkChecker(Context ctx) {
        context = ctx;
    }


    /*
    * public method to be called outside this class
    * */

    @SuppressLint("WrongConstant")
    public boolean isNetworkAvailable() {
        // Returns true at the first network whose state is CONNECTED and logs its type name. A
        // missing service, a null array or any exception gives false.
        boolean isConnected = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();

                if (networkInfo != null) {
                    for (NetworkInfo aNetworkInfo : networkInfo) {
                        // Only CONNECTED counts; CONNECTING and other states are passed over.
                        if (aNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                            Log.d("Network", "NETWORKnAME: " + aNetworkInfo.getTypeName());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            isConnected = false;
        }
        return isConnected;
    }
}
