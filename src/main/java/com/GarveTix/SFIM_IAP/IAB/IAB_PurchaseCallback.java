/*
 * Callback contract for Purchase: the purchased item, or failure codes.
 */
package com.GarveTix.SFIM_IAP.IAB;

public abstract class IAB_PurchaseCallback
{
	public abstract void onSuccess(Data_PurchaseItemInfo ItemInfo);
	public abstract void onFailure(int p2uMsgNo, int googleCode, String msg);
}
