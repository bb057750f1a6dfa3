/*
 * Callback contract for UpdateInventory: the owned purchases, or failure codes.
 */
package com.GarveTix.SFIM_IAP.IAB;

import java.util.List;

public abstract class IAB_UpdateInventoryCallback
{
	public abstract void onSuccess(List<Data_PurchaseItemInfo> ItemInfo);
	public abstract void onFailure(int p2uMsgNo, int googleCode, String msg);
}
