/*
 * Turns billing results into JSON strings for the Unity callbacks named by the _NAME constants.
 * All four converters write the same envelope of bSuccess, nP2U_MsgNo and strMsg. Three of them
 * also write nGoogle_Code; the Consume converter has no top-level nGoogle_Code and instead puts a
 * code on each consume entry. Each then adds a Data value shaped for its message. On a
 * JSONException a converter logs the error, stores its message in the static exception field and
 * returns null; GetException hands that message back once.
 */
package com.GarveTix.SFIM_IAP.IAB;

import com.GarveTix.SFIM_IAP.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//구글 정산을 통한 인앱 구매 관련된 클래스
public class IAB_Util
{
	//UNITY callback method names
	public static final String _NAME_ONCOMPLETE_INITIALIZE = "OnComplete_IAB_Initialize";
	/**
	 * These are the names of the Unity-side receiver methods for each result message.
	 */
	public static final String _NAME_ONCOMPLETE_UPDATE_INVENTORY = "OnComplete_IAB_UpdateInventory";
	public static final String _MANE_ONCOMPLETE_CONSUME = "OnComplete_IAB_Consume";
	public static final String _NAME_ONCOMPLETE_PURCHASE = "OnComplete_IAB_Purchase";

	/**
	 * Envelope keys shared by all four converters; the Consume converter also reuses them inside
	 * each array entry.
	 */
	static final String name_bSuccess = "bSuccess";
	static final String name_nP2U_MsgNo = "nP2U_MsgNo";
	static final String name_nGoogle_Code = "nGoogle_Code";
	static final String name_strMsg = "strMsg";
	static final String name_Data = "Data";

	/**
	 * Holds the message of the most recent JSONException from any converter, so a caller that got
	 * null can read why.
	 */
	static String exception = "";
	/**
	 * Reading resets the field, so a second call returns an empty string until another conversion
	 * fails.
	 */
	public static String GetException() { String msg = exception; exception = ""; return msg; }


	//Initialize 메세지의 콜백 인자값은 string 형태의 json 형태로 전환되어 전달한다.
	static public String ConvertToJson_IAB_Initialize(boolean bSuccess, int P2U_MessageNo, int GoogleCode, String Message)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put(name_bSuccess, bSuccess);
			jsonObj.put(name_nP2U_MsgNo, P2U_MessageNo);
			jsonObj.put(name_nGoogle_Code, GoogleCode);
			// A null Message leaves strMsg out of the output, because JSONObject.put with a null
			// value removes the key.
			jsonObj.put(name_strMsg, Message);
		}
		catch (JSONException ex)
		{
			Util.LogE("Unity", "ConvertToJson_IAB_Initialize: " + ex.getMessage());
			exception = ex.getMessage();
			return null;
		}
		return jsonObj.toString();
	}


	//Update Inventory 메세지의 콜백 인자값은 string 형태의 json 형태로 전환되어 전달한다.
	static public String ConvertToJson_IAB_UpdateInventory(boolean bSuccess, int P2U_MessageNo, int GoogleCode, String Message, List<Data_PurchaseItemInfo> DataList)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put(name_bSuccess, bSuccess);
			jsonObj.put(name_nP2U_MsgNo, P2U_MessageNo);
			jsonObj.put(name_nGoogle_Code, GoogleCode);
			jsonObj.put(name_strMsg, Message);

			JSONArray jsonArr = new JSONArray();

			// DataList must not be null; an empty list produces "Data":[], and each purchase
			// becomes one object keyed by the Data_PurchaseItemInfo name constants.
			for (Data_PurchaseItemInfo d : DataList)
			{
				JSONObject jObj = new JSONObject();
				jObj.put(Data_PurchaseItemInfo.name_SKU, d.sku);
				jObj.put(Data_PurchaseItemInfo.name_DeveloperPayload, d.payload);
				jObj.put(Data_PurchaseItemInfo.name_Token, d.token);
				jObj.put(Data_PurchaseItemInfo.name_OriginalJson, d.originalJson);
				jObj.put(Data_PurchaseItemInfo.name_Signature, d.signature);
				jObj.put(Data_PurchaseItemInfo.name_OrderID, d.orderID);

				// JSONArray.put returns the same array, so the reassignment keeps the same
				// instance.
				jsonArr = jsonArr.put(jObj);
			}
			jsonObj.put(name_Data, jsonArr);
		}
		catch (JSONException ex)
		{
			Util.LogE("Unity", "ConvertToJson_IAB_UpdateInventory: " + ex.getMessage());
			exception = ex.getMessage();
			return null;
		}

		return jsonObj.toString();
	}


	//Consume 메세지의 콜백 인자값은 string 형태의 json 형태로 전환되어 전달한다.
	static public String ConvertToJson_P2U_IAB_Consume(boolean bSuccess, int P2U_MessageNo, String Message, List<Data_ConsumeInfo> Datas)
	{
		// The output carries no top-level nGoogle_Code; for example, one failed item gives
		// "Data":[{"bSuccess":false,"nGoogle_Code":…,"strMsg":…,"Data":{sku…}}].
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put(name_bSuccess, bSuccess);
			jsonObj.put(name_nP2U_MsgNo, P2U_MessageNo);
			jsonObj.put(name_strMsg, Message);

			JSONArray jsonArray = new JSONArray();
			for (Data_ConsumeInfo info : Datas)
			{
				JSONObject jObj = new JSONObject();
				jObj.put(name_bSuccess, info.bSuccess);
				jObj.put(name_nGoogle_Code, info.nGoogle_Code);
				jObj.put(name_strMsg, info.strMsg);

				JSONObject sub = new JSONObject();
				sub.put(Data_PurchaseItemInfo.name_SKU, info.Data.sku);
				sub.put(Data_PurchaseItemInfo.name_DeveloperPayload, info.Data.payload);
				sub.put(Data_PurchaseItemInfo.name_Token, info.Data.token);
				sub.put(Data_PurchaseItemInfo.name_OriginalJson, info.Data.originalJson);
				sub.put(Data_PurchaseItemInfo.name_Signature, info.Data.signature);
				sub.put(Data_PurchaseItemInfo.name_OrderID, info.Data.orderID);

				// Each entry nests its purchase under its own "Data" key, so "Data" appears both
				// at the top and inside every entry.
				jObj.put(name_Data, sub);
				jsonArray.put(jObj);
			}
			jsonObj.put(name_Data, jsonArray);
		}
		catch (JSONException ex)
		{
			Util.LogE("Unity", "ConvertToJson_P2U_IAB_Consume: " + ex.getMessage());
			exception = ex.getMessage();
			return null;
		}

		return jsonObj.toString();
	}


	//Purchase 메세지의 콜백 인자값은 string 형태의 json 형태로 전환되어 전달한다.
	static public String ConvertToJson_P2U_IAB_Purchase(boolean bSuccess, int P2U_MessageNo, int GoogleCode, String Message, Data_PurchaseItemInfo Data)
	{
		// Data here is a single object rather than an array and must not be null, since its fields
		// are read directly.
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put(name_bSuccess, bSuccess);
			jsonObj.put(name_nP2U_MsgNo, P2U_MessageNo);
			jsonObj.put(name_nGoogle_Code, GoogleCode);
			jsonObj.put(name_strMsg, Message);

			JSONObject jObj = new JSONObject();
			jObj.put(Data_PurchaseItemInfo.name_SKU, Data.sku);
			jObj.put(Data_PurchaseItemInfo.name_DeveloperPayload, Data.payload);
			jObj.put(Data_PurchaseItemInfo.name_Token, Data.token);
			jObj.put(Data_PurchaseItemInfo.name_OriginalJson, Data.originalJson);
			jObj.put(Data_PurchaseItemInfo.name_Signature, Data.signature);
			jObj.put(Data_PurchaseItemInfo.name_OrderID, Data.orderID);

			jsonObj.put(name_Data, jObj);
		}
		catch (JSONException ex)
		{
			Util.LogE("Unity", "ConvertToJson_P2U_IAB_Purchase: " + ex.getMessage());
			exception = ex.getMessage();
			return null;
		}

		return jsonObj.toString();
	}
}
