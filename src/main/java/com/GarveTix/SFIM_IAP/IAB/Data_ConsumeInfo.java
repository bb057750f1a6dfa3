/*
 * Holds one purchase's consume outcome and its purchase data, defaulting to failure.
 */
package com.GarveTix.SFIM_IAP.IAB;

public class Data_ConsumeInfo
{
	public boolean bSuccess;
	public int nGoogle_Code;
	public String strMsg;
	public Data_PurchaseItemInfo Data;

	public Data_ConsumeInfo()
	{
		bSuccess = false;
		nGoogle_Code = 0;
		strMsg = "";
		Data = new Data_PurchaseItemInfo();
	}
}
