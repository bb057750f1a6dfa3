/*
 * Maps the device's active network to one of the int status codes declared here;
 * NetworkChangeReceiver reads these codes and compares them with the last code it sent.
 */
package com.GarveTix.SFIM_IAP.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.GarveTix.SFIM_IAP.util.Global;
import com.GarveTix.SFIM_IAP.util.Util;

public class NetworkUtil {

    /**
     * getConnectivityStatus never returns NETWORK_UNKNOWN, only 1, 2 or 3, so 0 serves only as the
     * receiver's initial and skipped value.
     */
    public static int NETWORK_UNKNOWN       = 0;
    public static int NETWORK_NOT_CONNECTED = 1;
    public static int NETWORK_WIFI          = 2;
    public static int NETWORK_MOBILE        = 3;

    public static int getConnectivityStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A null network info, or any state other than CONNECTED such as CONNECTING, falls
            // through to NETWORK_NOT_CONNECTED, and so does a connected network of another type
            // such as Ethernet.
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                    return NETWORK_WIFI;
                else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
                    return NETWORK_MOBILE;
            }
        } catch (Exception e) {
            // Any failure, such as a null service, is logged and then reported as not connected
            // rather than unknown.
            Util.Log(Global.NETWORK_LOG, "[NetworkUtil.getConnectivityStatus] Exception : " + e.toString());
        }
        return NETWORK_NOT_CONNECTED;
    }


}
