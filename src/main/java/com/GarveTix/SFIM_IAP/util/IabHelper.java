/*
 * Talks to the billing service through its AIDL interface. startSetup binds the service and, on
 * connection, checks isBillingSupported before setting mSetupDone; the query, consume and purchase
 * calls all call mService directly, so they need that connection first. The inventory query and
 * consume run in AsyncTasks whose results are dropped once dispose has run. A purchase is split in
 * two: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResultNoVerifyPurchase answers that stored listener when the purchase screen's
 * result comes back. Every outcome becomes an IabResult holding either the service's own code or
 * one of the helper's negative codes.
 */
package com.GarveTix.SFIM_IAP.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) through the Play Store's billing service: setup, the owned purchases,
 * consumption and the purchase flow. Queries and consumption run off the main thread; every
 * listener is called on the main thread.
 */
public class IabHelper {
    /**
     * Receives the outcome of setup. A success result means mSetupDone was set just before the
     * call.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv holds every purchase added before the result was decided, so when a later page fails it
     * still lists the earlier pages.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * The two lists are parallel: results.get(i) is the outcome for purchases.get(i).
     */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * info is non-null only on the success path; every failure passes null.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    // The billing service's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Used when the service cannot be bound or returns no interface, as well as when the service
     * itself reports it.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Used for missing or mismatched purchase lists, unparsable purchase JSON, a result without
     * purchase data, and a response code that is neither Integer nor Long.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Passed as the API version on every service call.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String BUY_INTENT = "BUY_INTENT";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * A non-empty value in a getPurchases reply asks for the next page, and it is passed back in
     * the next call.
     */
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * The application context, so the helper keeps no reference to the activity it was built with.
     */
    Context mContext;
    /**
     * Set when the service connects and cleared on disconnect or dispose. The query, consume and
     * purchase calls use it without checking.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported returned OK.
     */
    boolean mSetupDone = false;
    /**
     * Set only by dispose and never reset, so a disposed helper stays silent from then on.
     */
    boolean mDisposed = false;

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";

    // The purchase flow waiting for its activity result
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public boolean checkSetupDone() {
        // True only between a successful setup and dispose.
        return mSetupDone && !mDisposed;
    }

    /**
     * Binds the Play Store's billing service and asks whether it sells in-app items to this app.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the setup listener is
                // never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not found."));
                    return;
                }
                try {
                    // Asks about in-app items at version 3. Any non-zero code is handed to the
                    // listener unchanged as the setup result.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing v3 is not supported."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e));
                    return;
                }
                // Set before the listener runs, so checkSetupDone already returns true inside the
                // callback.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup done."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is cleared; mSetupDone stays true, so checkSetupDone still
                // passes after a disconnect.
                mService = null;
            }
        };

        // The action plus the package limits the bind to the Play Store's own billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // false means no service matched. The connection is dropped so dispose will not unbind it,
        // and the listener gets code 3 at once, on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not found."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // Unbinds only when startSetup actually bound a connection.
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        mSetupDone = false;
        // Set last. The connection callback and both async tasks check it so they stay silent
        // after disposal.
        mDisposed = true;
    }

    /**
     * Reads every owned in-app purchase; purchases are not verified against their signatures. SKU
     * details are not fetched: nothing reads them. The listener always gets an Inventory, empty on
     * failure.
     */
    public void queryInventoryAsyncNoVerify(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        new AsyncTask<Void, Void, Inventory>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
            // order.
            IabResult result;

            @Override
            protected Inventory doInBackground(Void... params) {
                Inventory inv = new Inventory();
                // querySkuDetails is never read; only purchases are queried.
                result = queryPurchases(inv);
                return inv;
            }

            @Override
            protected void onPostExecute(Inventory inv) {
                // After dispose the listener is never called.
                if (!mDisposed) listener.onQueryInventoryFinished(result, inv);
            }
        }.execute();
    }

    IabResult queryPurchases(Inventory inv) {
        String continuationToken = null;
        try {
            // Pages are read until the reply carries no token or an empty one. For example, if
            // page 1 returns token "t", the second call passes "t"; if page 2 returns no token,
            // the loop stops.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                // A reply without RESPONSE_CODE counts as OK; see getResponseCode.
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK)
                    return new IabResult(response, "Could not read the owned items.");

                ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                // data[i] pairs with signatures[i], so both lists must exist and have equal
                // length. Otherwise none of this page's purchases are added.
                if (data == null || signatures == null || data.size() != signatures.size())
                    return new IabResult(IABHELPER_BAD_RESPONSE, "The owned items came back incomplete.");

                for (int i = 0; i < data.size(); i++)
                    inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));

                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (continuationToken != null && continuationToken.length() > 0);
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e);
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory read.");
    }

    /**
     * Consumes each purchase by its token; results[i] is the outcome for purchases[i].
     */
    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        // Copied so that later changes to the caller's list cannot change the work, and so the
        // listener gets exactly the list that was consumed.
        final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
        new AsyncTask<Void, Void, List<IabResult>>() {
            @Override
            protected List<IabResult> doInBackground(Void... params) {
                List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed in order, and a failure on one does not stop the rest.
                for (Purchase p : toConsume)
                    results.add(consume(p));
                return results;
            }

            @Override
            protected void onPostExecute(List<IabResult> results) {
                if (!mDisposed) listener.onConsumeMultiFinished(toConsume, results);
            }
        }.execute();
    }

    IabResult consume(Purchase p) {
        try {
            // Consumption goes by the purchase token; the service's code is returned unchanged
            // unless it is 0.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), p.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Could not consume " + p.getSku() + ".");
            logDebug("Consumed " + p.getSku());
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + p.getSku() + ".");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e);
        }
    }

    /**
     * Asks the billing service to sell sku with the given developer payload. When it agrees, its
     * purchase screen is started for requestCode and the listener waits for that activity result
     * (handleActivityResultNoVerifyPurchase); otherwise the listener gets the refusal at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is sent as the developer payload of the purchase.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buy);
            PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(response, "The purchase of " + sku + " was refused."), null);
                return;
            }
            // Stored before the screen starts, so that the activity result can be matched to this
            // flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back to act.onActivityResult under requestCode, and it must be
            // passed on to handleActivityResultNoVerifyPurchase to reach the listener.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later activity result cannot reach a flow that never opened its
            // screen.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not open the purchase screen."), null);
        } catch (RemoteException e) {
            // getBuyIntent failed before any flow state was stored.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e), null);
        }
    }

    /**
     * Hands the purchase screen's result to the waiting listener, without checking the signature.
     * Returns false when no purchase flow waits for requestCode.
     */
    public boolean handleActivityResultNoVerifyPurchase(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // A result with a different code leaves the waiting flow in place for its own result.
        if (listener == null || requestCode != mRequestCode)
            return false;
        // Cleared before any listener call, so each flow is answered once and the listener may
        // start a new flow.
        mPurchaseListener = null;

        // Cancellation is checked first, so a cancelled screen reports user-cancelled even when
        // data is null.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unexpected purchase result " + resultCode + "."), null);
            return true;
        }
        // A result with no response code in its extras counts as OK.
        int response = getResponseCode(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "The purchase failed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        if (purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The purchase result has no purchase data."), null);
            return true;
        }
        Purchase purchase;
        try {
            // A missing signature is stored as an empty string.
            purchase = new Purchase(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage()), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchased " + purchase.getSku() + "."), purchase);
        return true;
    }

    // A missing code means success; a code that is not a number is a bad response.
    static int getResponseCode(Bundle b) {
        // For example, an Integer 7 gives 7, a Long 5 gives 5, and the String "0" gives -1002.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return ((Long) o).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
