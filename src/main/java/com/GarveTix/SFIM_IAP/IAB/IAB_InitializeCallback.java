/*
 * Callback contract for setup: success, or failure with its codes.
 */
package com.GarveTix.SFIM_IAP.IAB;

public abstract class IAB_InitializeCallback
{
	public abstract void onSuccess();
	public abstract void onFailure(int p2uMsgNo, int googleCode, String msg);
}
