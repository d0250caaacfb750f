/*
 * Drives one Google Play in-app purchase through IabHelper and reports the outcome to the game
 * server and the SDK pay callback. The constructor creates the helper. initBilling runs its setup
 * and sets billingReady. checkUnconsumedPurchase then queries the inventory, consumes any leftover
 * purchase of the product and, in foreground mode, calls startPurchase to open the purchase
 * screen. The host activity must forward its results to onActivityResult so the purchase listener
 * runs; a bought item is consumed, then the consume listener reports it and disposes the helper.
 * The finishOnError flag selects this interactive flow, which finishes the activity on errors, or
 * a quieter background check.
 */
package com.weltario.play.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.PaySucessBean;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.billing.IabHelper;
import com.weltario.play.utils.billing.IabHelper.IabAsyncInProgressException;
import com.weltario.play.utils.billing.IabHelper.OnConsumeFinishedListener;
import com.weltario.play.utils.billing.IabHelper.OnIabPurchaseFinishedListener;
import com.weltario.play.utils.billing.IabHelper.OnIabSetupFinishedListener;
import com.weltario.play.utils.billing.IabHelper.QueryInventoryFinishedListener;
import com.weltario.play.utils.billing.IabResult;
import com.weltario.play.utils.billing.Inventory;
import com.weltario.play.utils.billing.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GooglePayHandler {
	/**
	 * Purchase request: getReferenceId is the product id used for both the inventory lookup and
	 * the purchase flow, and getOrderid goes as the extra data argument of launchPurchaseFlow.
	 */
	private PayConfig payConfig;// the payconfig user pased to SDK
	private Activity activity;
	/**
	 * True for the interactive purchase: errors finish the activity and reach onFail, setup
	 * success calls the ready listener, and the inventory query goes on to startPurchase. False is
	 * a check only: the order id comes from SdkConfig and a consumed purchase is not sent to the
	 * server.
	 */
	private boolean finishOnError;
	/**
	 * Written only by initBilling; checkUnconsumedPurchase will not query until it is true.
	 */
	public boolean billingReady = false;
	public interface OnReadyListener {
		public void onReady();
	}

	/**
	 * Null after disposeBilling; every listener tests this to detect a released helper.
	 */
	private IabHelper billingHelper;

	/**
	 * OnIabPurchaseFinishedListener是ActivityResults监听器，通知购买流程结束（不论是成功还是失败）
	 */
	private OnIabPurchaseFinishedListener purchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			// Failure paths finish the activity before calling onFail; a failed result is also
			// pushed to the server log, whose reply is ignored. Success reports nothing yet,
			// because the item is consumed first and the consume listener completes the flow.
			if (billingHelper == null) {
				NutsLogger.d("购买失败：mIabhelp == null");
				activity.finish();
				NutsGameSDK.getNutsPayCallback().onFail("购买失败：mIabhelp == null");
			} else if (result.isFailure()) {
				NutsGameSDK.getInstance().PushLog(new JsonCallback() {
					@Override
					public void onError(AppException e) {

					}

					@Override
					public void onSuccess(Object t) {

					}
				}, result.getMessage());
				NutsLogger.d("购买失败：result.isFailure():" + result.getMessage());
				activity.finish();
				NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
			} else {
				NutsLogger.d("购买成功，开始执行消耗");
				try {
					// Consuming lets the same product be bought again; the outcome arrives in
					// consumeFinishedListener.
					billingHelper.consumeAsync(info, consumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
					activity.finish();
					NutsGameSDK.getNutsPayCallback().onFail(e.toString());
				}
			}
		}
	};
	/**
	 * Consume finished listener for billing
	 * 
	 * OnConsumeFinishedListener: 通知用户已经完成A特定购买项的耗尽。 这个监听器将在调用consume方法后被调用
	 */
	private OnConsumeFinishedListener consumeFinishedListener = new OnConsumeFinishedListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.CUPCAKE)
		public void onConsumeFinished(Purchase info, IabResult result) {
			NutsLogger.d("完成消耗");
			NutsLogger.d(info.toString());
			// A released helper ends this callback silently. A failed consume only finishes the
			// activity, and only in foreground mode, with no pay-callback call.
			if (billingHelper == null) {
			} else {
				if (result.isFailure()) {

					NutsLogger.d("消耗失败");
					if (finishOnError) {
						activity.finish();
					}
				}

				if (result.isSuccess()) {
					NutsLogger.d("消耗成功");
					// Report first, then release the helper; this handler makes no further billing
					// calls after disposal.
					notifyServerPurchase(info);
					disposeBilling();
				}
			}

		}
	};

	/**
	 * Order list read from and saved back to shared preferences by startPurchase; currentOrder is
	 * the entry it appends.
	 */
	List<Map<String, String>> orderHistory;
	Map<String, String> currentOrder;

	/**
	 * Serialises the Purchase with Gson and posts it through NutsGameSDK.NotifyGoogle, in
	 * foreground mode only. A reply with code 1 and data sends tracking events, finishes the
	 * activity, passes value, currency and transaction id in a Bundle to onSuccess, shows a toast
	 * and reports a success event; any other reply goes to onFail with its message.
	 */
	private void notifyServerPurchase(Purchase info) {
		Gson gson = new Gson();
		String InfoJson = gson.toJson(info);
		if (finishOnError) {
			NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback<PaySucessBean>() {
				@Override
				public void onSuccess(PaySucessBean t) {
					if (t.getCode() == 1 && t.getData() != null) {
						NutsGameSDK.NutsEventTracking(activity,
						"NutsGooglePay", 
						"Pay_NutsValue",
						"" + t.getData().getNutsValue(), 
						"Pay_Currency",
						t.getData().getTradeCurrency(),
						"Pay_transactionId", 
						"" + t.getData().getTransactionId());
						activity.finish();
						Bundle bundle = new Bundle();
						bundle.putString("PAY_NUTSVALUE",
								"" + t.getData().getNutsValue());
						bundle.putString("PAY_CURRENCY",
								t.getData().getTradeCurrency());
						bundle.putString("PAY_TRANSACTIONID",
								String.valueOf(t.getData().getTransactionId()));
						NutsGameSDK.getNutsPayCallback().onSuccess(bundle);
						NutsToast.getInstence().ToastShow(activity,
								LocalStrings.getInstance().getString("19"), 3);
						trackPaySuccess();
						
					}else{
						activity.finish();
						NutsGameSDK.getNutsPayCallback().onFail(t.getMessage());
					}
				}
				
				@Override
				public void onError(AppException e) {
					// A request error reports failure, asks NutsGameSDK to check pending payments,
					// then calls this method again with the same purchase, so each error starts
					// another attempt.
					activity.finish();
					NutsGameSDK.getNutsPayCallback().onFail(e.toString());
					NutsGameSDK.getInstance().CheckPayAlls(activity);
					notifyServerPurchase(info);
				} 
			},InfoJson);
		}
	}

	/**
	 * Builds a tracking record with a random action id, the time in whole seconds (1,700 ms gives
	 * 1), device and user ids and the literal text "null" as track data, then hands it to
	 * TrackingReporter.
	 */
	private void trackPaySuccess() {
		TrackingBean pay = new TrackingBean();
		pay.setActionId(UUID.randomUUID().toString());
		pay.setTime(System.currentTimeMillis() / 1000);
		pay.setMachineId(DeviceUtils.getMachineId(activity));
		pay.setUserid(SdkConfig.getUserId());
		pay.setTrackData("null");
		pay.setAction("Track_Gogole_Pay_Success");
		TrackingReporter.report(pay);
	}

	/*
	 * 
	 * 查询google商城中是否有未消耗掉的商品，如果有就先消耗
	 */
	public void checkUnconsumedPurchase() {
		// The first two guards finish the activity, toast and call onFail only in foreground mode;
		// in background mode they return silently.
		if (!billingReady) {
			NutsLogger.d("Google支付初始化失败");
			if (finishOnError) {
				activity.finish();
				NutsToast.getInstence().ToastShow(activity,
						LocalStrings.getInstance().getString("google.not.support"), 4);
				NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");

			}
		} else if (billingHelper == null) {
			NutsLogger.d("Google支付初始化:mIabhelp == null");
			if (finishOnError) {
				activity.finish();
				NutsToast.getInstence().ToastShow(activity,
						LocalStrings.getInstance().getString("google.not.support"), 4);
				NutsGameSDK.getNutsPayCallback().onFail(
						"Google支付初始化:mIabhelp== null");
			}
		} else {
			try {
				billingHelper
						.queryInventoryAsync(new QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
								if (billingHelper == null) {// 支付助手已释放
									if (finishOnError) {
										activity.finish();
										NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
									}
									NutsToast.getInstence()
											.ToastShow(
													activity,
													LocalStrings.getInstance().getString(
															"google.not.support"),
													4);
								} else if (result.isFailure()) {// Google
									// 支付出错
									if (finishOnError) {
										activity.finish();
										NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
									}
									NutsToast.getInstence()
											.ToastShow(
													activity,
													LocalStrings.getInstance().getString(
															"google.not.support"),
													4);
								} else {// Google 支付正常
									// The background check looks up the order id. The purchase
									// path uses referenceId, which is also the SKU given to
									// launchPurchaseFlow, so the inventory lookup is by that
									// product id.
									String orderid = SdkConfig.getOrderId();
									if (finishOnError) {
										orderid = payConfig.getReferenceId();
									}
									if (orderid == null) {
										activity.finish();
										NutsGameSDK.getNutsPayCallback().onFail(
												"订单ID为null");
										return;
									}
									boolean hasUnconsumedItem = inventory
											.hasPurchase(orderid);
									// hasPurchase only picks the log line; the getPurchase result
									// below decides whether to consume.
									if (hasUnconsumedItem) {
									} else {
										Log.d("CheckPay", "查询成功:没有需要消耗的商品");
									}
									Log.d("CheckPay", "订单ID:" + orderid);
									Purchase purchase = inventory
											.getPurchase(orderid);// 获取订单
									NutsLogger.d("查询成功:" + purchase);

									// Consumption runs asynchronously; in foreground mode
									// startPurchase is still called straight after, without
									// waiting for it.
									if (purchase != null) {
										try {
											NutsLogger
													.d("有未消耗的商品，开始消耗");
											billingHelper
													.consumeAsync(purchase,
															consumeFinishedListener);	// 消耗订单
										} catch (IabAsyncInProgressException e) {
											e.printStackTrace();
											NutsGameSDK.getNutsPayCallback().onFail("消耗的商品过程异常");
										}
									}
									if (finishOnError) {
										NutsLogger.d("没有消耗的商品，可以购买");
										startPurchase();// 开始购买
									} else {
										NutsLogger
												.d("没有消耗的商品，没有掉单");
									}
								}
							}
						});
			} catch (IabAsyncInProgressException e) {
				// Thrown when another async helper operation is running; the activity is finished
				// whatever the mode.
				activity.finish();
				e.printStackTrace();
				NutsGameSDK.getNutsPayCallback().onFail(e.toString());
				NutsLogger.d("查询异常");
			}
		}
	}

	/**Receive the onActivityResult from activity.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (billingHelper != null)
			billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 *	Start init the Billing
	 * @param listener
	 */
	public void initBilling(final OnReadyListener listener) {
		NutsLogger.d("Google支付初始化");
		try {
			// Setup reports asynchronously. Failure clears billingReady and toasts in either mode;
			// success sets it but calls the listener only in foreground mode, so a background
			// caller gets no ready signal. A null helper, as after disposeBilling, makes
			// startSetup throw into the catch below.
			billingHelper.startSetup(new OnIabSetupFinishedListener() {
						@Override
						public void onIabSetupFinished(IabResult result) {
							if (result.isFailure()) {
								billingReady = false;
								NutsLogger.d("Google支付初始化失败");
								if (finishOnError) {
									activity.finish();
									NutsGameSDK.getNutsPayCallback().onFail(
											"Google支付初始化失败");
								}
								NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("google.not.support"), 4);

							} else if (billingHelper == null) {
								if (finishOnError) {
									activity.finish();
								}
							} else if (result.isSuccess()) {// Google 支付正常
								NutsLogger.d("Google支付初始化成功");
								billingReady = true;
								if (finishOnError) {
									listener.onReady();
								}
							}

						}
					});
		} catch (Exception e) {
			// Unlike the setup-failure branch, this path calls onFail in both modes.
			if (finishOnError) {
				activity.finish();
			}
			NutsGameSDK.getNutsPayCallback().onFail(
					"Google支付初始化失败:" + e.toString());
			NutsLogger.d("Google支付初始化失败");
			NutsToast.getInstence().ToastShow(
					activity,
					LocalStrings.getInstance().getString("google.not.support"), 4);
			billingReady = false;
		}
	}
	/**
	 * StartPurchase!
	 */
	public void startPurchase(){
		try {
			// 缓存订单信息
			orderHistory = NutsSharePrefence.getInfo(activity, "NutsOrderid");
			currentOrder = new HashMap<String, String>();
			currentOrder.put("orderid", payConfig.getReferenceId());
			orderHistory.add(currentOrder);
			NutsSharePrefence.saveInfo(activity, "NutsOrderid", orderHistory);

			ConfigCache.getInstance().query(PayConfig.class).save(payConfig);
			NutsLogger.d("GooglePay: 没有消耗的商品，开始购买:"
					+ payConfig.getOrderid());
			// Request code 101 comes back through onActivityResult, which hands it to the helper.
			billingHelper.launchPurchaseFlow(
					activity,
					payConfig.getReferenceId(), 101,
					purchaseFinishedListener, payConfig.getOrderid());
		} catch (IabAsyncInProgressException e) {
			e.printStackTrace();
			NutsGameSDK.getNutsPayCallback().onFail(e.toString());
			activity.finish();
		}
	}
	/**
	 * disposeBilling for payment handler.
	 */
	public void disposeBilling(){
		try {
			// The helper is nulled even when dispose throws, so the listeners see it as released
			// and later initBilling lands in its catch.
			if (billingHelper != null) {
				billingHelper.dispose();
				billingHelper = null;
			}
		} catch (Exception e) {
			NutsLogger.w(e.toString());
			billingHelper = null;
		}
	}
	/*
	Creates the handler and its billing helper with debug logging enabled.
	*/
	public GooglePayHandler(Activity activity, PayConfig payConfig, boolean finishOnError) {
		this.activity = activity;
		this.finishOnError = finishOnError;
		// Debug logging is on for every instance.
		billingHelper = new IabHelper(this.activity);
		billingHelper.enableDebugLogging(true);
		this.payConfig = payConfig;
	}
}
