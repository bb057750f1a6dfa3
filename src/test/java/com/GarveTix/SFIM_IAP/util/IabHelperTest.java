/*
 * Checks the in-app billing helpers without binding to a billing service: parsing a Purchase from
 * the service's JSON, copying it into Data_PurchaseItemInfo, IabHelper.getResponseCode on bundles,
 * and handleActivityResultNoVerifyPurchase. That last method reports to the listener that waiting
 * installs, which stores the result and the purchase in this test's fields.
 */
package com.GarveTix.SFIM_IAP.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.GarveTix.SFIM_IAP.IAB.Data_PurchaseItemInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
	@Test
	public void purchaseDataIsParsedFromTheServiceJson() throws Exception
	{
		String json = "{\"productId\":\"gem\",\"developerPayload\":\"p\",\"purchaseToken\":\"t\"}";
		Purchase p = new Purchase(json, "sig");
		assertEquals("gem", p.getSku());
		assertEquals("p", p.getDeveloperPayload());
		assertEquals("t", p.getToken());
		assertEquals(json, p.getOriginalJson());
		// A missing orderId reads as the empty string.
		assertEquals("", p.getOrderId());

		Data_PurchaseItemInfo info = new Data_PurchaseItemInfo();
		info.FromPurchase(p);
		// An empty order id is replaced with testOrderID.
		assertEquals("testOrderID", info.orderID);
		info.FromPurchase(new Purchase("{\"orderId\":\"GPA.1\"}", null));
		assertEquals("GPA.1", info.orderID);
		// A null signature becomes the empty string.
		assertEquals("", info.signature);

		try
		{
			new Purchase("not json", "sig");
			// Reached only if the constructor did not throw.
			throw new AssertionError("parsed");
		}
		catch (JSONException expected) { }
	}

	@Test
	public void responseCodes()
	{
		Bundle b = new Bundle();
		// A bundle without the key gives 0.
		assertEquals(0, IabHelper.getResponseCode(b));
		b.putLong("RESPONSE_CODE", 7L);
		// A long is accepted and narrowed to an int, while a string value gives
		// IABHELPER_BAD_RESPONSE.
		assertEquals(7, IabHelper.getResponseCode(b));
		b.putString("RESPONSE_CODE", "x");
		assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, IabHelper.getResponseCode(b));
		assertTrue(new IabResult(0, "").isSuccess());
		assertTrue(new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "").isFailure());
	}

	IabResult result;
	Purchase purchase;

	IabHelper waiting()
	{
		// Request code 10001 and a listener stand in for what a purchase flow would have set.
		IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication());
		helper.mRequestCode = 10001;
		helper.mPurchaseListener = (r, p) -> { result = r; purchase = p; };
		return helper;
	}

	@Test
	public void activityResultBranches()
	{
		// Without a waiting listener, or with another request code, the result is not handled.
		assertFalse(new IabHelper(RuntimeEnvironment.getApplication()).handleActivityResultNoVerifyPurchase(10001, Activity.RESULT_OK, new Intent()));
		assertFalse(waiting().handleActivityResultNoVerifyPurchase(5, Activity.RESULT_OK, new Intent()));

		// A null intent still counts as handled and reports an unknown purchase response.
		assertTrue(waiting().handleActivityResultNoVerifyPurchase(10001, Activity.RESULT_OK, null));
		assertEquals(IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE, result.getResponse());
		// A RESPONSE_CODE extra is passed through to the listener, here 6.
		waiting().handleActivityResultNoVerifyPurchase(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
		assertEquals(6, result.getResponse());
		// An intent without purchase data, or with malformed data, gives IABHELPER_BAD_RESPONSE
		// and no purchase.
		waiting().handleActivityResultNoVerifyPurchase(10001, Activity.RESULT_OK, new Intent());
		assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, result.getResponse());
		waiting().handleActivityResultNoVerifyPurchase(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{"));
		assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, result.getResponse());
		assertNull(purchase);

		IabHelper helper = waiting();
		helper.handleActivityResultNoVerifyPurchase(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\"}"));
		assertTrue(result.isSuccess());
		assertEquals("gem", purchase.getSku());
		// After one handled result, the same helper no longer counts as waiting.
		assertFalse(helper.handleActivityResultNoVerifyPurchase(10001, Activity.RESULT_OK, new Intent()));   // handled once
	}
}
