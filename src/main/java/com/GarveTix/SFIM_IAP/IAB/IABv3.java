/*
 * Drives in-app billing through IabHelper and reports each outcome to the abstract callbacks.
 * Initialize(MainActivity) must run first to set the static context, then Initialize(callback)
 * creates and sets up the helper. Every other method dereferences mIabHelper. UpdateInventory
 * stores owned purchases in mOwnedItems, Consume consumes exactly that list, and Purchase is gated
 * by bCanPurchase. That flag starts false and turns true only when a query finds no owned items or
 * a consume pass fully succeeds. Internal processors return false after writing error details into
 * the static mP2U_MessageNo, mGoogle_Code and mResultMessage, which the listeners then pass to
 * onFailure.
 */
package com.GarveTix.SFIM_IAP.IAB;

import com.GarveTix.SFIM_IAP.MainActivity;
import com.GarveTix.SFIM_IAP.util.IabHelper;
import com.GarveTix.SFIM_IAP.util.IabResult;
import com.GarveTix.SFIM_IAP.util.Inventory;
import com.GarveTix.SFIM_IAP.util.P2U_Message;
import com.GarveTix.SFIM_IAP.util.Purchase;
import com.GarveTix.SFIM_IAP.util.Util;
import com.GarveTix.SFIM_IAP.util.Util_Code;
import com.GarveTix.SFIM_IAP.util.Util_JsonConverter;

import java.util.ArrayList;
import java.util.List;

public class IABv3
{
	/**
	 * Static, so every IABv3 instance shares the activity used for helper setup, UI-thread posting
	 * and launching the purchase flow.
	 */
	static MainActivity context = null;


	/**
	 * This must be called before Initialize(callback), which hands the stored context to
	 * IabHelper.
	 */
	public void Initialize(MainActivity _context)
	{
		context = _context;
	}


	/**
	 * After this, mIabHelper is null, so calling the other methods again requires a new setup
	 * through Initialize(callback).
	 */
	public void Destroy()
	{
		if (mIabHelper != null)
		{
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}


	//------------------------------------------------------------
	// IAB Variable Declaration
	//------------------------------------------------------------


	IabHelper mIabHelper;
	/**
	 * Purchases from the last successful inventory query; Consume works on exactly this list and
	 * clears it only when every item was consumed.
	 */
	public List<Purchase> mOwnedItems = new ArrayList<>();
	/**
	 * The store's record of the last successful purchase; it is cleared before each consume pass.
	 */
	private Purchase mPurchaseItemInfo = new Purchase();
	/**
	 * The request parsed from Purchase's JSON, checked against the store result and then filled
	 * with its token, signature and order ID.
	 */
	private Data_PurchaseItemInfo mItemInfo = new Data_PurchaseItemInfo();

	//Consumption equilibrium
	private static boolean bCanPurchase = false;

	// In case of error
	private static int mP2U_MessageNo = 0;
	/**
	 * These error fields are written by the internal processors just before they return false and
	 * are read right after by the listener.
	 */
	private static int mGoogle_Code = 0;
	private static String mResultMessage = "";


	//------------------------------------------------------------
	// IAB Initialize
	//------------------------------------------------------------


	public void Initialize(final IAB_InitializeCallback callback)
	{
		// Each call builds a new helper, replacing any earlier one without disposing it.
		mIabHelper = new IabHelper(context);

		mIabHelper.enableDebugLogging(true, "Unity");

		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// A failed setup reports INTERNAL_ERROR together with the store's response code
				// and message.
				if (!result.isSuccess())
				{
					Util.LogE("Unity", "Initialize failed: " + result.getMessage());
					callback.onFailure(P2U_Message.INTERNAL_ERROR, result.getResponse(), result.getMessage());
					return;
				}

				if (mIabHelper.checkSetupDone() == false)
				{
					Util.LogE("Unity", "IAB Helper is null");
					callback.onFailure(P2U_Message.NULL_IAB_HELPER, 0, "IAB Helper is null");
					return;
				}

				// The activity gets the helper for its broadcast receiver only after setup has
				// succeeded.
				context.RegistBroadcastReceiver(mIabHelper);
				Util.Log("Unity", "Setup successful.");
				callback.onSuccess();
			}
		});
	}


	//------------------------------------------------------------
	// IAB Update Inventory
	//------------------------------------------------------------


	public void UpdateInventory(final IAB_UpdateInventoryCallback callback)
	{
		Util.Log("Unity", "Start Query inventory.");

		// This check runs on the caller's thread; the query itself is posted to the UI thread.
		if (mIabHelper.checkSetupDone() == false)
		{
			Util.LogE("Unity", "IAB Helper is null");
			callback.onFailure(P2U_Message.NULL_IAB_HELPER, 0, "IAB Helper is null");
			return;
		}

		context.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mIabHelper.queryInventoryAsyncNoVerify(true, new IabHelper.QueryInventoryFinishedListener()
				{
					public void onQueryInventoryFinished(IabResult result, Inventory inv)
					{
						Util.LogE("Unity", "UpdateInventory() item count: " + inv.getAllPurchases().size());
						List<Data_PurchaseItemInfo> DataList = new ArrayList<>();

						// The processor fills DataList on success or sets the static error fields
						// on failure; its return value picks the callback.
						boolean bResult = _ProcQueryInventoryFinishedListener(result, inv, DataList);

						if (bResult == false)
						{
							Util.LogE("Unity", "UpdateInventory() - QueryInventory Failed: " + result.getMessage());
							callback.onFailure(mP2U_MessageNo, mGoogle_Code, mResultMessage);
						}
						else
						{
							callback.onSuccess(DataList);
						}
					}
				});
			}
		});
	}


	//For internal use
	private boolean _ProcQueryInventoryFinishedListener(IabResult result, Inventory inventory, List<Data_PurchaseItemInfo> DataList)
	{
		boolean bResult = false;

		// Clearing first means a failed query leaves mOwnedItems empty, so a following Consume
		// reports success without consuming anything.
		mOwnedItems.clear();

		Util.Log("Unity", "Query inventory finished.");

		//Check if it is not an error.
		if (mIabHelper.checkSetupDone() == false)
		{
			Util.LogE("Unity", "QueryInventory() - IAB Helper is null");
			mP2U_MessageNo = P2U_Message.NULL_IAB_HELPER;
			mGoogle_Code = 0;
			mResultMessage = "IAB Helper is null";
		}
		else
		{
			if (result.isFailure())
			{
				Util.LogE("Unity", "Query inventory failed: " + result.getMessage());

				mP2U_MessageNo = P2U_Message.INTERNAL_ERROR;
				mGoogle_Code = result.getResponse();
				mResultMessage = result.getMessage();
			}
			else
			{
				// Each owned purchase is converted with FromPurchase, so an empty order ID reaches
				// Unity as "testOrderID".
				mOwnedItems = inventory.getAllPurchases();

				if (mOwnedItems.size() > 0)
				{
					for (Purchase p : mOwnedItems)
					{
						Data_PurchaseItemInfo d = new Data_PurchaseItemInfo();
						d.FromPurchase(p);
						DataList.add(d);
					}
				}

				Util.Log("Unity", "Query inventory was successful.");

				// Purchasing is allowed only with nothing owned: for example, two owned items set
				// the flag false and Purchase is refused until Consume succeeds.
				if (mOwnedItems.isEmpty())
				{
					bCanPurchase = true;
				}
				else
				{
					bCanPurchase = false;
				}

				bResult = true;
			}
		}

		return bResult;
	}


	//------------------------------------------------------------
	// IAB Consume
	//------------------------------------------------------------


	public void Consume(final IAB_ConsumeCallback callback)
	{
		Util.Log("Unity", "Start Consumption");
		// This recomputes bCanPurchase from mOwnedItems and clears both purchase holders before
		// anything is consumed.
		_ProcBeforeConsume();

		Util.Log("Unity", "consume list: " + mOwnedItems.size());

		// 이미 전부 소모를 했다면 끝낸다.
		if (mOwnedItems.isEmpty())
		{
			// With nothing to consume this succeeds immediately, before the helper's setup state
			// is even checked.
			callback.onSuccess();
			return;
		}

		if (mIabHelper.checkSetupDone() == false)
		{
			Util.LogE("Unity", "IAB Helper is null");
			List<Data_ConsumeInfo> Infos = new ArrayList<>();
			callback.onFailure(P2U_Message.NULL_IAB_HELPER, 0, "IAB Helper is null", Infos);
			return;
		}

		context.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The whole list is consumed in one call; the listener gets purchases and results
				// as parallel lists.
				mIabHelper.consumeAsync(mOwnedItems, new IabHelper.OnConsumeMultiFinishedListener()
				{
					public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
					{
						List<Data_ConsumeInfo> FailedList = new ArrayList<>();

						boolean bResult = _ProcConsumeFinishedListener(purchases, results, FailedList);

						if (bResult == false)
						{
							Util.LogE("Unity", "Consume() - Failed: " + mGoogle_Code);
							callback.onFailure(mP2U_MessageNo, mGoogle_Code, mResultMessage, FailedList);
						}
						else
						{
							// 목록에서 제거한 후에도 리스트가 남아 있다면
							if (FailedList.size() > 0)
							{
								// 카운팅하는 프로세스에서 뭔가 문제가 생긴거다.
								Util.LogE("Unity", "Consume() - mOwnedItems is not null.");
							}

							//소비 평등에 진입할 수 있는 여부를 결정한다. 소비 후에만 가능하다.
							if (bCanPurchase == false)
							{
								// A fully successful consume pass is the point where a new
								// Purchase becomes allowed.
								bCanPurchase = true;
							}

							// This branch runs only when no item failed, because bResult turns
							// false on the first failure.
							callback.onSuccess();
						}
					}
				});
			}
		});
	}


	//Internal use data clear
	private void _ProcBeforeConsume()
	{
		Util.Log("Unity", "_IAB_ProcBeforeConsume.");
		bCanPurchase = mOwnedItems.isEmpty();
		mPurchaseItemInfo.Clear();
		mItemInfo.Clear();

	}


	//For internal use
	private boolean _ProcConsumeFinishedListener(List<Purchase> purchases, List<IabResult> results, List<Data_ConsumeInfo> FailedList)
	{
		// bResult and ErrorFlag change together: both record whether any item failed.
		boolean bResult = true;
		boolean ErrorFlag = false;

		if (mIabHelper.checkSetupDone() == false)
		{
			Util.LogE("Unity", "IAB Helper is null");

			bResult = false;
			mP2U_MessageNo = P2U_Message.NULL_IAB_HELPER;
			mGoogle_Code = 0;
			mResultMessage = "IAB Helper is null";
		}
		else
		{
			//멀티소비 처리로, 모두 다 소비 처리한다.
			for (int idx = 0; idx < purchases.size(); idx++)
			{
				// Results are paired with purchases by index, so the two lists are expected to
				// have the same length.
				Purchase purchase = purchases.get(idx);
				IabResult result = results.get(idx);

				// An Info is built for every purchase, but only failed ones are added to
				// FailedList.
				Data_ConsumeInfo Info = new Data_ConsumeInfo();
				Info.Data.FromPurchase(purchase);

				Util.Log("Unity", "Consumption finished. Purchase: " + purchase.getDeveloperPayload());

				// 에러가 아닌지 체크하고, 에러가 아니면 다음 로직을 실행한다.
				if (result.isFailure())
				{
					bResult = false;
					Util.LogE("Unity", "Consumption failed: " + result.getMessage());

					//Failure
					Info.bSuccess = false;

					// With several failures, mGoogle_Code ends as the last failed item's code,
					// while each item keeps its own code in FailedList.
					mP2U_MessageNo = P2U_Message.INTERNAL_ERROR;
					mGoogle_Code = result.getResponse();
					Info.nGoogle_Code = result.getResponse();
					Info.strMsg = result.getMessage();

					FailedList.add(Info);
					ErrorFlag = true;
				}
				else
				{
					Util.Log("Unity", "End consumption flow.");

					Info.bSuccess = true;
					Info.nGoogle_Code = 0;
					Info.strMsg = "";
				}
			}

			if (ErrorFlag == false)
			{
				// Any single failure keeps the whole list, so the next Consume call submits every
				// item again.
				mOwnedItems.clear();
			}
		}

		return bResult;
	}


	//------------------------------------------------------------
	// Purchase
	//------------------------------------------------------------


	/**
	 * In-app purchase flow
	 *
	 * @param strData  Purchase data as JSON.
	 *
	 */

	public void Purchase(String strData, final IAB_PurchaseCallback callback)
	{
		//소비 평등이 아닐 경우 진입을 막는다.
		if (bCanPurchase == false)
		{
			// This refusal fires when no inventory query has left the flag true, or when an
			// earlier Purchase has not yet been followed by Consume.
			Util.LogE("Unity", "_IAB_Purchase failed: Check Google Inventory");
			callback.onFailure(P2U_Message.UPDATE_INVENTORY, 0, "");
			return;
		}

		if (mIabHelper.checkSetupDone() == false)
		{
			Util.LogE("Unity", "_IAB_Purchase() - IAB Helper is null");
			callback.onFailure(P2U_Message.NULL_IAB_HELPER, 0, "IAB Helper is null");
			return;
		}
		// This clears the current object before it is replaced, so whoever received it in a
		// previous onSuccess sees empty fields.
		mItemInfo.Clear();

		// Get product information
		mItemInfo = Util_JsonConverter.GetPurchaseDataFromJson(strData);

		// Null means strData did not parse; a fresh object takes its place and bCanPurchase stays
		// unchanged, so the caller can retry.
		if (mItemInfo == null)
		{
			mItemInfo = new Data_PurchaseItemInfo();
			Util.Log("Unity", "_IAB_Purchase failed - parameter error: " + Util_JsonConverter.GetException());
			callback.onFailure(P2U_Message.JSON_DESERIALIZE_FAILED, 0, "");
			return;
		}

		//We start the consumption equilibrium process.
		bCanPurchase = false;

		// bCanPurchase was set false before launching and is not set back on either outcome, so
		// the next Purchase needs UpdateInventory or Consume first.
		context.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The request's payload is passed as the last argument so the returned purchase
				// can be checked against it.
				mIabHelper.launchPurchaseFlow(
						context, mItemInfo.sku, Util_Code.RC_BILLING, new IabHelper.OnIabPurchaseFinishedListener()
						{
							@Override
							public void onIabPurchaseFinished(IabResult result, Purchase purchase)
							{
								Util.Log("Unity", "_IAB_Purchase finished: " + result + ", purchase: " + purchase);

								if (mIabHelper.checkSetupDone() == false)
								{
									Util.LogE("Unity", "_IAB_Purchase() - IAB Helper is null");
									callback.onFailure(P2U_Message.NULL_IAB_HELPER, 0, "IAB Helper is null");
									return;
								}

								// A store failure is reported with its response code, and no
								// fields of mItemInfo are changed.
								if (result.isFailure())
								{
									Util.LogE("Unity", "_IAB_Purchase failed: " + result.getMessage());
									callback.onFailure(P2U_Message.INTERNAL_ERROR, result.getResponse(), result.getMessage());
									return;
								}
								else if (!purchase.getDeveloperPayload().equals(mItemInfo.payload) || !purchase.getSku().equals(mItemInfo.sku))
								{
									// A payload or SKU mismatch rejects the purchase; msg holds
									// both comparisons for the callback.
									String msg;

									msg = "PAYLOAD: "
											+ " mItemInfo: "
											+ mItemInfo.payload
											+ " | Purchase: "
											+ purchase.getDeveloperPayload();

									msg += "\n" + "SKU: "
											+ " mItemInfo: "
											+ mItemInfo.sku
											+ " | Purchase: "
											+ purchase.getSku();

									// Payload or SKU mismatch: reject the purchase.
									Util.LogE("Unity", "_IAB_Purchase failed - Invalid developerPayload: "
											+ "\n"
											+ "mItemInfo: "
											+ mItemInfo.payload
											+ "\n"
											+ " Purchase: "
											+ purchase.getDeveloperPayload());

									callback.onFailure(P2U_Message.INVALID_DEVELOPER_PAYLOAD, 0, msg);
									return;
								}
								Util.Log("Unity", "_IAB_Purchase successful.");
								// Token, original JSON, signature and order ID are copied from the
								// purchase, while the requested SKU and payload stay as they were.
								mItemInfo.SetPurchaseDataFromPurchase(purchase);
								mPurchaseItemInfo = purchase;

								// The callback receives the shared mItemInfo instance, which a
								// later Purchase or Consume clears, so callers should read it
								// right away.
								callback.onSuccess(mItemInfo);
							}
						}, mItemInfo.payload);
			}
		});
	}
}
