/*
 * Turns connectivity broadcasts into notices for the game side. Each onReceive call asks
 * NetworkUtil.getConnectivityStatus for the current status code. It forwards that code as text
 * through Util.SendMessageToUnity under the name P2U_NetworkChange_Notice, but only when the code
 * differs from the last one sent, which this instance remembers in a field.
 */
package com.GarveTix.SFIM_IAP.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.GarveTix.SFIM_IAP.util.Global;
import com.GarveTix.SFIM_IAP.util.Util;

public class NetworkChangeReceiver  extends BroadcastReceiver {

    /**
     * Last status forwarded. It starts at NETWORK_UNKNOWN (0), so the first status that
     * getConnectivityStatus returns (1, 2 or 3) always counts as a change.
     */
    private int networkState = NetworkUtil.NETWORK_UNKNOWN;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            Util.Log(Global.NETWORK_LOG, "[NetworkChangeReceiver.onReceive] BEGIN");
            int status = NetworkUtil.getConnectivityStatus(context);
            // Status 0 is skipped and repeats are dropped, so two WIFI broadcasts in a row (2,
            // then 2) send one notice.
            if (status != NetworkUtil.NETWORK_UNKNOWN && status != networkState) {  // 네트워크 상태가 바뀐 경우에만 유니티로 알림
                Util.SendMessageToUnity("P2U_NetworkChange_Notice", Integer.toString(status));
                Util.Log(Global.NETWORK_LOG, "[NetworkChangeReceiver.onReceive] >> SEND >>");

                networkState = status;
            }
            Util.Log(Global.NETWORK_LOG, "[NetworkChangeReceiver.onReceive] END : "
                + Integer.toString(status));
        }
        catch (Exception e) {}
    }
}
