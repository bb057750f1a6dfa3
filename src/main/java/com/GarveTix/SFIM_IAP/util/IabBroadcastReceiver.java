/*
 * Forwards the purchases-updated broadcast to the one listener given at construction. Intents with
 * any other action are ignored, and so is every broadcast when the listener is null.
 */
package com.GarveTix.SFIM_IAP.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the Play Store broadcasts that this app's purchases changed.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null && ACTION.equals(intent.getAction()))
            mListener.receivedBroadcast();
    }
}
