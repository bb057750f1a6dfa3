/*
 * Holds one local push entry (id, title, text and delay in seconds) read from a JSON object. Clear
 * marks it empty with id -1, while a new instance starts at 0.
 */
package com.GarveTix.SFIM_IAP.GCM;

import org.json.JSONObject;

public class Data_LocalPushInfo 
{
	public static final String name_Id = "id";
	public static final String name_Title = "title";
	public static final String name_Message = "message";
	public static final String name_RemainTimeSec = "remainTimeSec";
	
	public int id = 0;
	
	public String title = "";
	public String message = "";
	
	public int remainTimeSec = 0;
	
	public Data_LocalPushInfo()
	{
		
	}
	
	public void Clear()
	{
		this.id = -1;
		
		this.title = "";
		this.message = "";
		
		this.remainTimeSec = 0;
	}
	
	public void FromJson(JSONObject jsonObj)
	{
		// optInt gives 0 and optString gives "" for missing keys, so a missing id reads as 0, not
		// -1.
		this.id = jsonObj.optInt(name_Id);
		
		this.title = jsonObj.optString(name_Title);
		this.message = jsonObj.optString(name_Message);
		
		this.remainTimeSec = jsonObj.optInt(name_RemainTimeSec);
	}
}
