/*
 * Callback contract for Consume: success, or failure with the failed items.
 */
package com.GarveTix.SFIM_IAP.IAB;

import java.util.List;

public abstract class IAB_ConsumeCallback
{
	public abstract void onSuccess();
	public abstract void onFailure(int p2uMsgNo, int googleCode, String msg, List<Data_ConsumeInfo> FailedList);
}
