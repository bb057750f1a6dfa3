/*
 * Tests MainActivity's billing calls end to end. Each test starts the game, calls IAB_ methods,
 * and reads back the JSON sent to Unity for the matching OnComplete_ method. The store object
 * plays the billing service: give adds an owned item and returns its token, payNextBuy lets the
 * next buy go through, and consumePurchase removes an item directly. settle runs pending looper
 * work, so asynchronous queries and consumes have finished before the assertions.
 */
package com.GarveTix.SFIM_IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.GarveTix.SFIM_IAP.util.IabBroadcastReceiver;
import com.GarveTix.SFIM_IAP.util.IabHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends Plugin
{
	MainActivity main;

	/**
	 * Parses the newest message sent for method; with no message sent, get(-1) throws.
	 */
	static JSONObject last(String method) throws Exception
	{
		List<String> messages = sent(method);
		return new JSONObject(messages.get(messages.size() - 1));
	}

	/**
	 * Starts the game, initializes billing and settles, so the setup callback has reported to
	 * Unity before the test continues.
	 */
	MainActivity initialized()
	{
		main = startGame().get();
		main.IAB_Initialize();
		settle();
		return main;
	}

	// The purchase screen that the paid buy opened returns its result to the game.
	Intent purchaseScreenResult()
	{
		// 10001 is the request code the buy used. The loop drains started activities until the
		// purchase screen appears, and its intent then serves as the result data.
		assertEquals(10001, shadowOf(main).getLastIntentSenderRequest().requestCode);
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
			if ("com.android.vending.billing.PURCHASE".equals(started.getAction()))
				return started;
		throw new AssertionError("no purchase screen");
	}

	@Test
	public void initializeRegistersThePurchasesUpdatedReceiver() throws Exception
	{
		initialized();
		assertTrue(last("OnComplete_IAB_Initialize").getBoolean("bSuccess"));
		// The receiver that initialization registered must be among those for the
		// purchases-updated action.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(IabBroadcastReceiver.ACTION)).contains(main.mBroadcastReceiver));
		app.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
		settle();
		// The broadcast goes through the receiver to its listener, which is expected to log under
		// the Unity tag.
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.startsWith("Received broadcast notification")));
	}

	@Test
	public void initializeWithoutTheBillingServiceFails() throws Exception
	{
		// With a null component, binding finds no service, so setup fails with the
		// billing-unavailable code.
		shadowOf(app).setComponentNameAndServiceForBindService(null, null);
		initialized();
		JSONObject result = last("OnComplete_IAB_Initialize");
		assertFalse(result.getBoolean("bSuccess"));
		assertEquals(2, result.getInt("nP2U_MsgNo"));
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.getInt("nGoogle_Code"));
	}

	@Test
	public void inventoryListsOwnedPurchasesAndConsumeUsesThemUp() throws Exception
	{
		// give returns the purchase token, which the inventory must report in both the token field
		// and the original JSON.
		String token = store.give("gem_100", "user-7");
		initialized().IAB_UpdateInventory();
		JSONObject inventory = last("OnComplete_IAB_UpdateInventory");
		assertTrue(inventory.getBoolean("bSuccess"));
		JSONObject item = inventory.getJSONArray("Data").getJSONObject(0);
		assertEquals("gem_100", item.getString("sku"));
		assertEquals("user-7", item.getString("payload"));
		assertEquals(token, item.getString("token"));
		assertEquals(token, new JSONObject(item.getString("originalJson")).getString("purchaseToken"));
		assertFalse(item.getString("signature").isEmpty());
		assertEquals("GPA.0000-1", item.getString("orderID"));

		main.IAB_Consume();
		assertTrue(last("OnComplete_IAB_Consume").getBoolean("bSuccess"));
		// After the consume, the service lists no owned in-app items.
		assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void aRefusedConsumeComesBackWithItsGoogleCode() throws Exception
	{
		String gone = store.give("gem_a", "p");
		store.give("gem_b", "p");
		initialized().IAB_UpdateInventory();
		settle();
		// Consuming gem_a behind the game's back makes the service refuse the later consume of it
		// with code 8, item not owned. Only that failure appears in Data.
		store.consumePurchase(3, app.getPackageName(), gone);

		main.IAB_Consume();
		JSONObject result = last("OnComplete_IAB_Consume");
		assertFalse(result.getBoolean("bSuccess"));
		assertEquals(2, result.getInt("nP2U_MsgNo"));
		assertEquals(1, result.getJSONArray("Data").length());
		JSONObject failed = result.getJSONArray("Data").getJSONObject(0);
		assertEquals(8, failed.getInt("nGoogle_Code"));
		assertEquals("gem_a", failed.getJSONObject("Data").getString("sku"));
	}

	@Test
	public void aPaidPurchaseReachesUnity() throws Exception
	{
		initialized().IAB_UpdateInventory();
		settle();
		// Without this, the buy would be refused, as the second step of purchaseRefusals shows.
		store.payNextBuy();
		main.IAB_Purchase("{\"sku\":\"gem_100\",\"payload\":\"user-7\"}");
		main.onActivityResult(10001, Activity.RESULT_OK, purchaseScreenResult());

		JSONObject result = last("OnComplete_IAB_Purchase");
		assertTrue(result.getBoolean("bSuccess"));
		assertEquals("gem_100", result.getJSONObject("Data").getString("sku"));
		assertEquals("user-7", result.getJSONObject("Data").getString("payload"));
		assertFalse(result.getJSONObject("Data").getString("token").isEmpty());
	}

	void assertPurchaseFails(int p2uMsgNo, int googleCode) throws Exception
	{
		JSONObject result = last("OnComplete_IAB_Purchase");
		assertFalse(result.getBoolean("bSuccess"));
		assertEquals(p2uMsgNo, result.getInt("nP2U_MsgNo"));
		assertEquals(googleCode, result.getInt("nGoogle_Code"));
	}

	@Test
	public void purchaseRefusals() throws Exception
	{
		// Runs each refusal in turn: owned items not yet consumed (100), text that is not JSON
		// (4), an unpaid buy (2 with code 3), a changed payload (101), and a cancelled screen (2
		// with -1005).
		String buy = "{\"sku\":\"gem_100\",\"payload\":\"user-7\"}";
		store.give("gem_old", "p");
		initialized().IAB_UpdateInventory();
		settle();
		main.IAB_Purchase(buy);                        // owned items not consumed yet
		assertPurchaseFails(100, 0);

		main.IAB_Consume();
		settle();
		main.IAB_Purchase("not json");
		assertPurchaseFails(4, 0);
		main.IAB_Purchase(buy);                        // the unpaid stand-in refuses
		assertPurchaseFails(2, IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);

		main.IAB_Consume();
		settle();
		store.payNextBuy();
		main.IAB_Purchase(buy);
		Intent result = purchaseScreenResult();
		// Replacing the payload in the returned purchase data makes it differ from the payload
		// that was requested.
		result.putExtra("INAPP_PURCHASE_DATA", result.getStringExtra("INAPP_PURCHASE_DATA").replace("user-7", "someone-else"));
		main.onActivityResult(10001, Activity.RESULT_OK, result);
		assertPurchaseFails(101, 0);

		main.IAB_Consume();
		settle();
		store.payNextBuy();
		main.IAB_Purchase(buy);
		// A cancelled result with null data still reports user-cancelled, because cancellation is
		// checked before data.
		main.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertPurchaseFails(2, IabHelper.IABHELPER_USER_CANCELLED);
	}
}
