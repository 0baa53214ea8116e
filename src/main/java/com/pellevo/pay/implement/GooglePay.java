/*
 * Runs Google Play in-app purchases, and a billing server checks each purchase before it is
 * consumed. init sets up IabHelper, registers for purchase-update broadcasts and checks any
 * purchases already owned. pay stores the order and queries the inventory: pending purchases are
 * checked, and otherwise the server creates an order and the purchase flow starts. checkPurchase's
 * server verdict decides whether the item is consumed, and the consume result goes to the stored
 * GooglePayListener. One shared instance holds all this state, so init must precede pay and the
 * host must forward onActivityResult.
 */
package com.pellevo.pay.implement;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pellevo.sdk.google.IabBroadcastReceiver;
import com.pellevo.sdk.google.IabHelper;
import com.pellevo.sdk.google.IabResult;
import com.pellevo.sdk.google.Inventory;
import com.pellevo.sdk.google.Purchase;
import com.pellevo.sdk.utils.SDKConstant;

import java.util.List;

import org.json.JSONObject;

public class GooglePay {
	/**
	 * Identifies the purchase flow's activity result; IabHelper only sees it when the host
	 * forwards onActivityResult.
	 */
	private static final int REQUEST_CODE = 100088;
	private static GooglePay mInstance = null;
	public static  GooglePay getInstance() {
		if(mInstance == null) {
			mInstance = new GooglePay();
		}
		return mInstance;
	}
	
	/**
	 * Order details copied in by pay and read later by the asynchronous callbacks; a second pay
	 * call before the first finishes overwrites them.
	 */
	String googlePayKey = "";
	String googlePlayPrePurChaseUrl = "";
	String googleProductId = "";
	String gameCustomInfo="";
	String mUserName="";
	String mServerId = "";
	String mGameId = "";
	boolean isShowPayHint = false;
	
	IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;
	Activity mActivity;
	GooglePayListener sdkPayListener;
	String mChargeAmount;
	String mChargeMoney;

	private String TAG = "pellevo_google_pay";
	
	/**
	 * The helper key is the value from the config asset followed by the manifest meta-data value.
	 * Setup runs asynchronously, a setup failure is only logged, and any exception thrown here is
	 * printed.
	 */
	public void init(Activity activity) {
		Log.d(TAG, "begin init pay");
		try {
			mActivity = activity;
			googlePayKey = GoogleConstantUtils.getProperties(mActivity, "google_key");
			googlePayKey += GoogleConstantUtils.getMetaParam(activity, "SDK_Google_Key");
	
			isShowPayHint = false;
			mHelper = new IabHelper(mActivity, googlePayKey);
	
			mHelper.enableDebugLogging(false);
	
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						GoogleConstantUtils.SDKLog("google init fail");
						return;
					}
	
					// dispose may have cleared the helper before this asynchronous callback ran.
					if (mHelper == null) {
						return;
					}
					// Important: Dynamically register for broadcast messages
					// about updated purchases.
					// We register the receiver here instead of as a <receiver>
					// in the Manifest
					// because we always call getPurchases() at startup, so
					// therefore we can ignore
					// any broadcasts sent while the app isn't running. Note:
					// registering this
					// receiver in a BroadcastReceiver here is OK, it will NOT
					// cause a duplicate
					// call to onReceive.
					mBroadcastReceiver = new IabBroadcastReceiver(mIabBroadcastListener);
					IntentFilter broadcastFilter = new IntentFilter(
							"com.android.vending.billing.PURCHASES_UPDATED");
					activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
	
					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					if (result.isSuccess()) {
						try {
							// Uses the startup listener, which checks leftover purchases without
							// showing a dialog for each one. If another async operation is
							// running, the query is skipped.
							mHelper.queryInventoryAsync(initQueryInventoryFinishedListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not start buying directly: the inventory query decides whether to finish pending
	 * purchases or place a new order. Without a prior init the query call throws, the exception is
	 * printed, and no listener callback follows.
	 */
	public void pay(Activity activity, String productid, String gameId, String userName,
			String serverId, String chargeAmount, String chargeMoney,
			String customInfor, GooglePayListener payListener) {
		mActivity = activity;
		googleProductId = productid;
		gameCustomInfo = customInfor;
		mUserName = userName;
		mServerId = serverId;
		mGameId = gameId;
		isShowPayHint = true;
		mChargeMoney = chargeMoney;
		mChargeAmount = chargeAmount;

		sdkPayListener = payListener;
		try {
			mHelper.queryInventoryAsync(payQueryInventoryFinishedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the pay inventory listener, so what a broadcast triggers depends on the order fields
	 * last set by pay.
	 */
	IabBroadcastReceiver.IabBroadcastListener mIabBroadcastListener = new IabBroadcastReceiver.IabBroadcastListener() {
		public void receivedBroadcast() {
			Log.d(TAG, "Received broadcast notification. Querying inventory.");
			try {
				mHelper.queryInventoryAsync(payQueryInventoryFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				Log.d(TAG,
						"Error querying inventory. Another async operation in progress.");
			}
		}
	};

	/**
	 * 支付前查询库存：有未完成的购买则先校验，否则下单并发起购买
	 */
	private IabHelper.QueryInventoryFinishedListener payQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		// After dispose the helper is null and the result is dropped.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (mHelper == null) {
				return;
			}
			GoogleConstantUtils.SDKLog("Query Inventory Finished isFailure:" + result.isFailure());
			if (result.isFailure()) {
				ProgressBarDialog.getInstance().ShowAlertDialog(mActivity, "Error", result.getMessage());
				if(sdkPayListener != null) {
					sdkPayListener.onFailed(SDKConstant.PAY_FAIL);
				}
				return;
			}

			// Any owned purchase blocks a new order: each is checked with the server, and no
			// purchase flow starts in this call.
			List<Purchase> purList = inv.getAllPurchases();
			if(purList != null && purList.size() > 0) {
				for(Purchase pur:purList) {
					checkPurchase(pur, false);
				}
			}else {
				ProgressBarDialog.getInstance().ShowProgressDialog(mActivity, null);
				// The server creates the order first. The string it returns becomes the developer
				// payload of the Play purchase, and checkPurchase later sends it back for
				// verification.
				SDKHttpRequest.sdkPrePay(mActivity, mUserName, mGameId, mServerId, googleProductId, gameCustomInfo, mChargeMoney, mChargeAmount, new GoogleServerPayListener() {
					public void onSuccess(int code, final String random)
					{
						ProgressBarDialog.getInstance().DismissProgressDialog();
						// An empty order reply ends the flow with the progress dialog closed and
						// no listener callback.
						if(random == null || random.length() == 0)
						{
							return;
						}

						try
						{
							mHelper.launchPurchaseFlow(mActivity, googleProductId, REQUEST_CODE,purchaseFinishedListener_, random);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					public void onFail(int code, String content) {
						ProgressBarDialog.getInstance().DismissProgressDialog();
						
						if(sdkPayListener != null) {
							sdkPayListener.onFailed(SDKConstant.PAY_FAIL);
						}
						Toast.makeText(mActivity, mActivity.getString(GoogleConstantUtils.getResourceId(mActivity, "sdk_google_pay_getorderid_fail", "string")), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	/**
	 * Startup check. A query failure shows a dialog. Each owned purchase is checked with isInit
	 * true, so server errors reach only the listener and show no dialog.
	 */
	private IabHelper.QueryInventoryFinishedListener initQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (result.isFailure()) {
				// handle error
				ProgressBarDialog.getInstance().ShowAlertDialog(
						mActivity,
						mActivity.getString(GoogleConstantUtils.getResourceId(
								mActivity, "sdk_hint", "string")),
						result.getMessage());
				return;
			}
			List<Purchase> purList = inv.getAllPurchases();
			GoogleConstantUtils.SDKLog("product size:" + purList.size());
			if (purList != null && purList.size() > 0) {
				for (Purchase pur : purList) {
					checkPurchase(pur, true);
				}
			}
		}
	};

	/**
	 * Sends the payload, original JSON and signature to the server, then acts on the integer
	 * result field of its JSON reply. Result 1 and each of the five listed negative codes lead to
	 * consumeAsync, whose listener reports to the caller. Any other code, including 0 when the
	 * field is missing, leaves the purchase owned, so the next inventory query finds it again. An
	 * empty reply or a JSON parse error only prints, if anything.
	 */
	private void checkPurchase(final Purchase purchase, final boolean isInit) {
		SDKHttpRequest.sdkGoogleConsume(mActivity, purchase.getDeveloperPayload(), purchase.getOriginalJson(), purchase.getSignature(), new GoogleServerPayListener() {
			@Override
			public void onSuccess(int code, String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject object = new JSONObject(content);
						int result = object.optInt("result");
						GoogleConstantUtils.SDKLog("checkPurchase resultCode:" + result);
						switch (result) {
						case 1:
							// 发货成功
							mHelper.consumeAsync(purchase, consumeFinishedListener_);
							break;
						case -300:
							// / 参数错误
							mHelper.consumeAsync(purchase, consumeFinishedListener_);
							break;
						case -301:
							// 订单校验失败
							mHelper.consumeAsync(purchase, consumeFinishedListener_);
							break;
						case -302:
							// 请求google验证失败
							mHelper.consumeAsync(purchase, consumeFinishedListener_);
							break;
						case -303:
							// 订单重复
							mHelper.consumeAsync(purchase, consumeFinishedListener_);
							break;
						case -304:
							// 没有在允许的周期内(DB中)
							mHelper.consumeAsync(purchase, consumeFinishedListener_);
							break;
						default:
							break;
						}

						// Outside the startup check, every result other than 1 shows a hint with
						// the code appended; for example, result -303 shows the message text
						// followed by -303.
						if(!isInit && result != 1)
						{
							ProgressBarDialog.getInstance()
							.ShowAlertDialog(
									mActivity ,
									mActivity .getString(GoogleConstantUtils.getResourceId(
											mActivity, "sdk_hint", "string")),
									mActivity.getString(GoogleConstantUtils
											.getResourceId(mActivity,
													"sdk_google_pay_fail_call_service",
													"string")) + result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFail(int code, String msg) {
				if(sdkPayListener != null) {
					sdkPayListener.onFailed(SDKConstant.PAY_FAIL);
				}
				if(!isInit) {
					ProgressBarDialog.getInstance().ShowAlertDialog(mActivity, mActivity.getString(GoogleConstantUtils.getResourceId(mActivity, "sdk_hint", "string")),
							mActivity.getString(GoogleConstantUtils.getResourceId(mActivity, "sdk_google_pay_fail", "string")));
				}
			}
		});
	}

	/**
	 * A failed purchase with response 1 gets no dialog and no listener callback. Other failures
	 * show a dialog and report PAY_FAIL. A successful purchase goes to checkPurchase.
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			GoogleConstantUtils.SDKLog("OnIabPurchaseFinishedListener pay result:" + result + "pay info:" + info);
			if (result.isFailure()) {
				if (result.getResponse() == 1) {
					// response 1: nothing is shown or reported
				} else {
					ProgressBarDialog.getInstance().ShowAlertDialog(
							mActivity,
							mActivity.getString(GoogleConstantUtils.getResourceId(
									mActivity, "sdk_hint", "string")),
							mActivity.getString(GoogleConstantUtils.getResourceId(
									mActivity, "sdk_googlepay_cancel", "string")));
					if(sdkPayListener != null) {
						sdkPayListener.onFailed(SDKConstant.PAY_FAIL);
					}
					return;
				}
			} else {
				if (info != null) {
					checkPurchase(info, false);
				}
			}

		}
	};

	/**
	 * Final step after the server check: a consumed item reports onSuccess with "1", and a failed
	 * consume reports PAY_FAIL.
	 */
	private IabHelper.OnConsumeFinishedListener consumeFinishedListener_ = new IabHelper.OnConsumeFinishedListener() {

		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				if(sdkPayListener != null) {
					sdkPayListener.onSuccess("1");
				}
				
				GoogleConstantUtils.SDKLog("OnConsumeFinishedListener pay success");
			} else {
				GoogleConstantUtils.SDKLog("OnConsumeFinishedListener pay fail");
				if(sdkPayListener != null) {
					sdkPayListener.onFailed(SDKConstant.PAY_FAIL);
				}
			}
		}
	};

	/**
	 * Setting mHelper to null makes the setup callback and the pay inventory listener return
	 * early, and onActivityResult ignores results afterwards.
	 */
	public void dispose() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}
	
	/**
	 * Must be called from the host activity's onActivityResult so that IabHelper can finish the
	 * purchase flow started with REQUEST_CODE.
	 */
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
