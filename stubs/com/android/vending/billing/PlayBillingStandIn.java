// Stand-in for the Google Play billing service of the Play Store app (a billing service is not rebuilt
// here). It answers unpaid: nothing is owned, and a buy request comes back with BILLING_UNAVAILABLE.
// Only a test's own call (give, payNextBuy) makes a purchase. A purchase stays owned until it is
// consumed by its token; an unknown token is refused with ITEM_NOT_OWNED.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingStandIn extends IInAppBillingService.Stub
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String[]> owned = new LinkedHashMap<>();   // token -> sku, purchase JSON, signature
	private boolean payNextBuy = false;
	private int orders = 0;

	public PlayBillingStandIn(Context context)
	{
		this.context = context;
	}

	// Test only: an owned purchase of sku, as if bought earlier; returns its token.
	public synchronized String give(String sku, String developerPayload)
	{
		return record(sku, developerPayload);
	}

	// Test only: the next buy request is paid.
	public synchronized void payNextBuy()
	{
		payNextBuy = true;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] p : owned.values())
		{
			skus.add(p[0]);
			data.add(p[1]);
			signatures.add(p[2]);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	// The buy intent stands for the Play Store's purchase screen; what it holds is what that screen
	// returns to onActivityResult when the user has paid.
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle b = new Bundle();
		if (!payNextBuy)
		{
			b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return b;
		}
		payNextBuy = false;
		String[] p = owned.get(record(sku, developerPayload));
		Intent screen = new Intent("com.android.vending.billing.PURCHASE");
		screen.putExtra("RESPONSE_CODE", RESULT_OK);
		screen.putExtra("INAPP_PURCHASE_DATA", p[1]);
		screen.putExtra("INAPP_DATA_SIGNATURE", p[2]);
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screen, PendingIntent.FLAG_ONE_SHOT));
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	// Returns the new purchase's token.
	private String record(String sku, String developerPayload)
	{
		String token = UUID.randomUUID().toString();
		JSONObject json = new JSONObject();
		try
		{
			json.put("orderId", "GPA.0000-" + (++orders));
			json.put("packageName", context.getPackageName());
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", token);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		String data = json.toString();
		owned.put(token, new String[] { sku, data, Integer.toHexString(data.hashCode()) });
		return token;
	}
}
