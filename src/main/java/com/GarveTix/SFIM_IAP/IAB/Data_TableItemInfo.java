/*
 * Holds one product-table row (item code, SKU, repeat and subscription flags) and fills it from
 * JSON. Missing keys become empty strings or false through optString and optBoolean. The key names
 * are per-instance fields, not static constants.
 */
package com.GarveTix.SFIM_IAP.IAB;

import org.json.JSONException;
import org.json.JSONObject;

//제품 정보 Table에서 가져오는 데이터
public class Data_TableItemInfo
{
	public String itemCode;             // 상품 코드
	public String SKU;                  // 상품 SKU 코드
	public boolean isRepeat;            // 반복 구매 여부
	public boolean isSub;               // 구독 여부

	// JSON keys
	public String name_ItemCode = "itemCode";
	public String name_SKU = "SKU";
	public String name_isRepeat = "isRepeat";
	public String name_isSub = "isSub";

	public Data_TableItemInfo()
	{
		clear();
	}


	public void clear()
	{
		itemCode = "";
		SKU = "";
		isRepeat = false;
		isSub = false;
	}


	public void FromJson(JSONObject jsonObj)
	{
		itemCode = jsonObj.optString(name_ItemCode);
		SKU = jsonObj.optString(name_SKU);
		isRepeat = jsonObj.optBoolean(name_isRepeat);
		isSub = jsonObj.optBoolean(name_isSub);
	}


	/**
	 * On malformed JSON this returns false, and every field keeps its previous value.
	 */
	public boolean FromJson(String json)
	{
		boolean bResult = false;
		try
		{
			JSONObject JObj = new JSONObject(json);
			FromJson(JObj);
			bResult = true;
		}
		catch (JSONException e) { }

		return bResult;
	}
}
