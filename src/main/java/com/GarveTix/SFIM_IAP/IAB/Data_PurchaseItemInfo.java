package com.GarveTix.SFIM_IAP.IAB;

import com.GarveTix.SFIM_IAP.util.Purchase;

import org.json.JSONObject;

//구매 정보 데이터
public class Data_PurchaseItemInfo
{
	public String sku;                  // Product code
	public String payload;              // Developer payload for consumption receipt
	public String token;                // For Google's consumption
	public String originalJson;         // For consumption receipt
	public String signature;            // For consumption receipt
	public String orderID;              // For consumption

	public final static String name_SKU = "sku";
	public final static String name_DeveloperPayload = "payload";
	public final static String name_Token = "token";
	public final static String name_OriginalJson = "originalJson";
	public final static String name_Signature = "signature";
	public final static String name_OrderID = "orderID";


	// Clear all purchase data
	public void Clear()
	{
		sku = "";
		payload = "";
		token = "";
		originalJson = "";
		signature = "";
		orderID = "";
	}


	public void FromPurchase(Purchase p)
	{
		sku = p.getSku();
		payload = p.getDeveloperPayload();
		token = p.getToken();
		originalJson = p.getOriginalJson();
		signature = p.getSignature();

		if (p.getOrderId().length() < 1)
		{
			orderID = "testOrderID";
		}
		else
		{
			orderID = p.getOrderId();
		}
	}


	// Convert from Json object to purchase related data
	public void FromJson(JSONObject jsonObj)
	{
		sku = jsonObj.optString(name_SKU);
		payload = jsonObj.optString(name_DeveloperPayload);
		token = jsonObj.optString(name_Token);
		originalJson = jsonObj.optString(name_OriginalJson);
		signature = jsonObj.optString(name_Signature);
		orderID = jsonObj.optString(name_OrderID);
	}


	// Purchase related data to be consumed is set
	public void SetPurchaseDataFromPurchase(Purchase p)
	{
		token = p.getToken();
		originalJson = p.getOriginalJson();
		signature = p.getSignature();

		if (p.getOrderId().length() < 1)
		{
			orderID = "testOrderID";
		}
		else
		{
			orderID = p.getOrderId();
		}
	}
}
