/*
 * When the instance ID token is refreshed, starts GCM_IntentService_Registration to fetch a new
 * token and broadcast it.
 */
package com.GarveTix.SFIM_IAP.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCM_ListenerService_InstanceID extends InstanceIDListenerService
{
    private static final String _TAG = "GCM_ListenerService_InstanceID";

    @Override
    public void onTokenRefresh()
    {
        Intent intent = new Intent(this, GCM_IntentService_Registration.class);
        startService(intent);
    }
}
