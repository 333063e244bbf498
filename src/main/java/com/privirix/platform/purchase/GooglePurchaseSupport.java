/*
 * Connects the app's purchase requests to Google Play billing through OpenIAB, and has a remote
 * server confirm each purchase before the app is told about it. When PurchaseUtil reports that its
 * items are loaded, init builds the billing helper and queries the items the user owns. New
 * purchases and owned items both go through verifyDeveloperPayload. It stores each one in
 * allDuringPurchase by order ID and posts it from a background thread, and the server's reply
 * comes back on mMsgHandler. Consumption waits for finishOrder, and a successful consume removes
 * the order from the pending map.
 */
package com.privirix.platform.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.util.Logger;

@SuppressLint("HandlerLeak")
public class GooglePurchaseSupport extends QCAddition implements
		IPurchaseSupport {
	private static final String TAG = "google";

	public static final int PurchaseFinishEvent = 8000;
	public static final int PurchaseFailEvent = 8001;

	/**
	 * Reply codes for verification. 999 marks a check started by a live purchase or reNotify, and
	 * 998 marks one started by the owned-items scan. mMsgHandler uses the code to decide whether
	 * the app is notified.
	 */
	private static final int VerifyPurchase_Imm = 999;
	private static final int VerifyPurchase_Unimm = 998;
	private String google_play_key = "";

	/**
	 * SKUs of every loaded PurchaseItem. The set is filled before init() runs and is read both
	 * when mapping SKUs and when scanning the inventory.
	 */
	private Set<String> allSku;
	/**
	 * Sent as userid with each verification. It is set by purchase and reNotify, and an empty
	 * value makes verification report a failure without sending any request.
	 */
	private String currUserID;

	public static Map<String, String> STORE_KEYS_MAP;
	/**
	 * Purchases waiting to be consumed, keyed by order ID. The map is created in init(), so init()
	 * must run before any method that reads it.
	 */
	public static Map<String, Purchase> allDuringPurchase;

	public void onCreate(Bundle state) {
		super.onCreate(state);

		PurchaseUtil.init(purchaseInitHandle);
	}

	public Handler purchaseInitHandle = new Handler() {
		public void handleMessage(Message msg) {
			// 1111: purchase item list has been loaded
			if (msg.what == 1111) {
				ToolUtil.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						// The set is built again from scratch on each 1111 message, and init() is
						// called only after it is complete, because init() iterates it.
						allSku = new HashSet<String>();
						Iterator<PurchaseItem> itr = PurchaseUtil.iterator();
						while (itr.hasNext()) {
							PurchaseItem one = itr.next();
							allSku.add(one.sku);
						}

						init();
					}
				});
			}
		}
	};

	void init() {
		google_play_key = ToolUtil.FindManifestData("GOOGLE_PLAY_KEY");
		Logger.setLoggable(true);
		STORE_KEYS_MAP = new HashMap<String, String>();

		allDuringPurchase = new HashMap<String, Purchase>();

		for (String sku : allSku) {
			// Each app SKU maps to a Google SKU with the same string, so inventory lookups and
			// launchPurchaseFlow can use the app's SKUs directly.
			SkuManager.getInstance().mapSku(sku, OpenIabHelper.NAME_GOOGLE, sku);
			Log.i(TAG, "add sku " + sku);
		}
		Log.d(TAG, "Creating IAB helper.");
		OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
				.setStoreSearchStrategy(1)
				.setVerifyMode(0)
				.addAvailableStoreNames(OpenIabHelper.NAME_GOOGLE)
				.addStoreKey(OpenIabHelper.NAME_GOOGLE, google_play_key)
				.addPreferredStoreName(OpenIabHelper.NAME_GOOGLE);
		mHelper = new OpenIabHelper(ToolUtil.currentActivity, builder.build());

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// After a setup failure, no inventory is queried and no failure event reaches the
				// app.
				if (!result.isSuccess()) {
					Log.d(TAG, "Setup unsuccessful." + result.getMessage());
					return;
				}

				// IAB is set up; query the inventory of owned items.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// The inventory callback sends every owned purchase for verification again.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	private OpenIabHelper mHelper;

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				// Removing the order makes later finishOrder and orderPurchaseSku calls treat it
				// as unknown. If consumption fails, the entry stays in the map so reNotify can
				// send it again.
				allDuringPurchase.remove(purchase.getOrderId());
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				Log.d(TAG, "Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");
		}
	};

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
			} else {
				Log.d(TAG, "Query inventory was successful.");

				/*
				 * Check for items we own and send each one to the server for
				 * verification.
				 */
				Iterator<String> itr = allSku.iterator();
				while (itr.hasNext()) {
					Purchase ownedPurchase = inventory.getPurchase(itr.next());
					if (ownedPurchase != null) {
						verifyDeveloperPayload(ownedPurchase, false);
					}
				}
			}
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the helper so that the purchase flow started with RC_REQUEST can
		// reach mPurchaseFinishedListener.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	private static final int RC_REQUEST = 10001; // arbitrary code number for request
											// purchase Activity

	@Override
	public void purchase(Map<String, String> PurchaseParam) {
		// The values of type and count are parsed as integers, so a missing or non-numeric value
		// throws NumberFormatException before any failure event is sent.
		String strAccount = PurchaseParam.get("account");
		String purchasetype = PurchaseParam.get("type");
		String purchaseCount = PurchaseParam.get("count");

		if (strAccount == null)
			strAccount = "";

		currUserID = strAccount;

		// For example, account "u42" gives "u42_" followed by the 32 hex digits of a random UUID
		// with its dashes removed.
		String payload = currUserID + "_"
				+ UUID.randomUUID().toString().replace("-", "");
		final PurchaseItem curr = PurchaseUtil.findPurchase(
				Integer.parseInt(purchasetype),
				Integer.parseInt(purchaseCount));

		if (curr == null) {
			notifyPurchaseFail();
			return;
		}
		Log.i(TAG, "mHelper.launchPurchaseFlow");

		// Any exception while starting the flow becomes a purchase-failure event.
		try {
			mHelper.launchPurchaseFlow(ToolUtil.currentActivity, curr.sku,
					RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (Exception ex) {
			notifyPurchaseFail();
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Log.i(TAG, "Error purchasing: " + result);
				notifyPurchaseFail();
				return;
			}

			// A successful flow is not reported right away. It is verified with immediately=true,
			// so the app hears of it only after the server confirms it.
			verifyDeveloperPayload(purchase, true);
		}
	};

	public void finishOrder(Map<String, String> finishParam) {
		String orderID = finishParam.get("order");
		completePurchase(orderID);
	}

	/**
	 * Only orders in the pending map are consumed, and unknown IDs are ignored without any event.
	 * Consumption runs asynchronously and ends in mConsumeFinishedListener.
	 */
	public void completePurchase(String orderID) {
		if (allDuringPurchase.containsKey(orderID)) {
			Purchase p = allDuringPurchase.get(orderID);

			mHelper.consumeAsync(p, mConsumeFinishedListener);
		}
	}

	/**
	 * Returns the SKU of a pending order, or null if the order is not pending.
	 */
	public String orderPurchaseSku(String orderID) {
		if (!allDuringPurchase.containsKey(orderID)) {
			return null;
		}

		Purchase p = allDuringPurchase.get(orderID);

		return p.getSku();
	}

	/**
	 * 重新通知未经确认的协议
	 * 
	 */
	public void reNotify(Map<String, String> strParam) {
		// When the account key is missing, the user ID stays empty, so each pending purchase
		// produces a failure event.
		String account = "";
		if (strParam.containsKey("account")) {
			account = strParam.get("account");
		}
		currUserID = account;
		// Every pending purchase is sent again with immediately=true, so each one the server
		// confirms raises a purchase event again, even if it was already reported.
		for (Purchase p : allDuringPurchase.values()) {
			verifyDeveloperPayload(p, true);
		}
	}

	/**
	 * Sends a purchase to the verification server.
	 */
	void verifyDeveloperPayload(Purchase p, boolean immediately) {
		// The purchase is recorded before the user ID is checked, so a purchase skipped for lack
		// of a user stays pending for a later reNotify.
		if (!allDuringPurchase.containsKey(p.getOrderId())) {
			allDuringPurchase.put(p.getOrderId(), p);
		}

		String purchaseVerifyUrl = ToolUtil
				.FindManifestData("PurchaseVerifyURL");
		if (currUserID == null || currUserID.length() == 0) {
			notifyPurchaseFail();
			return;
		}

		List<NameValuePair> Params = new ArrayList<NameValuePair>();
		Params.add(new KeyValuePair("sign_data", p.getOriginalJson()));
		Params.add(new KeyValuePair("sign", p.getSignature()));
		Params.add(new KeyValuePair("userid", currUserID));
		ToWebService(purchaseVerifyUrl, "POST", Params,
				immediately ? VerifyPurchase_Imm : VerifyPurchase_Unimm,
				mMsgHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VerifyPurchase_Imm:
			case VerifyPurchase_Unimm:

				// If "result" is missing, ret stays at -1 and the reply counts as a failure. A
				// non-numeric value throws instead.
				String result = (String) msg.obj;

				Map<String, String> recvInfo = ToolUtil.ParseJsonToMap(result);
				int ret = -1; // -1 represent error
				if (recvInfo.containsKey("result")) {
					ret = Integer.parseInt(recvInfo.get("result"));
				}

				String strOrder = "";
				if (recvInfo.containsKey("order")) {
					strOrder = recvInfo.get("order");
				}

				Log.i(TAG, "retCode=" + ret + ", order=" + strOrder);
				if (ret == 0) { // 取得验证成功讯息
					// The pending purchase is looked up by the order the server returns. If none
					// matches, neither success nor failure is reported.
					Purchase p = allDuringPurchase.get(strOrder);
					Log.i(TAG, "retCode=" + ret + ", order=" + strOrder
							+ ", p=" + p);
					if (p != null) {
						doFinishPurchase(p, msg.what == VerifyPurchase_Imm);
					}

				} else {
					notifyPurchaseFail();
				}
				break;
			}
		}
	};

	void doFinishPurchase(Purchase succPurchase, boolean immediately) {
		// With immediately false nothing is sent, and the purchase stays pending until it is
		// consumed.
		if (immediately) {
			notifyPurchase(succPurchase);
		}
	}

	void notifyPurchase(Purchase succPurchase) {
		Log.d(TAG, "notifypurchase order id =" + succPurchase.getOrderId());

		// Type and amount come from the PurchaseItem whose SKU matches the purchase.
		PurchaseItem item = PurchaseUtil.findPurchase(succPurchase.getSku());

		AdditionManager
				.handleEvent(
						"purchase",
						QCErrorCode.SUCCESS.ordinal(),
						"order",
						succPurchase.getOrderId(),
						"type",
						String.valueOf(item.type),
						"amount",
						String.valueOf(item.amount));

	}

	void notifyPurchaseFail() {
		Log.d(TAG, "notifypurchase order fail");
		// Cancelled flows and failed verifications both send this same code, with no order
		// details.
		AdditionManager.handleEvent("purchase",
				QCErrorCode.CanelOperation.ordinal());
	}

	public void ToWebService(final String url, final String method,
			List<NameValuePair> params, final int msgNO,
			final Handler toWebStringHandler) {
		final List<NameValuePair> pairs = params;
		// The network call runs on a new thread, and the response body is passed to the handler as
		// msg.obj with msgNO as msg.what.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String BaseUrl = url;
				try {
					Log.w(TAG, "toWebService: url = " + BaseUrl);
					HttpUriRequest Request = null;

					// The method name is compared case-insensitively. Any method other than get or
					// post leaves Request null, so execute throws and the catch reports a failure.
					if ("get".equalsIgnoreCase(method)) {
						if (!BaseUrl.contains("?")) {
							BaseUrl += "?";
						} else {
							BaseUrl += "&";
						}

						BaseUrl += URLEncodedUtils.format(pairs, "UTF-8");
						Log.w(TAG, BaseUrl);
						Request = new HttpGet(BaseUrl);
					} else if ("post".equalsIgnoreCase(method)) {
						HttpPost httpRequest = new HttpPost(url);
						UrlEncodedFormEntity myEntity = new UrlEncodedFormEntity(
								pairs, "UTF-8");
						httpRequest
								.setHeader("Content-Type",
										"application/x-www-form-urlencoded; charset=utf-8");
						httpRequest.setEntity(myEntity);
						Request = httpRequest;
					}

					HttpParams params = new BasicHttpParams();
					// Both the connect timeout and the socket read timeout are 20000 ms.
					HttpConnectionParams.setConnectionTimeout(params, 20000);
					HttpConnectionParams.setSoTimeout(params, 20000);
					DefaultHttpClient httpClient = new DefaultHttpClient(params);

					HttpResponse httpResponse = httpClient.execute(Request);

					String responseBody = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					Log.w(TAG, "toWebServiceRes: " + responseBody);

					Message msg = new Message();
					msg.what = msgNO;
					msg.obj = responseBody;

					toWebStringHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					notifyPurchaseFail();
				}
			}
		}).start();
	}

	/**
	 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, or null if the
	 * digest or the encoding is unavailable.
	 */
	public static String stringToMD5(String str) {
		byte[] hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			hash = md.digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads bytes below 0x10, so byte 0x0A becomes "0a" rather than "a" and every byte
			// takes two characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();

	}

	/**
	 * For each name in order, the first parameter whose name matches case-insensitively is
	 * appended as its own name=value& pair, and names with no match are skipped. The key is then
	 * added after the last "&". With names "a" and "b", params a=1 and b=2, and key K, the result
	 * is the MD5 of "a=1&b=2&K".
	 */
	public static String MakeSign(ArrayList<NameValuePair> params, String skey,
			String... names) {
		StringBuilder param_str = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			for (NameValuePair val : params) {
				if (val.getName().equalsIgnoreCase(names[i])) {
					param_str.append(val.getName()).append("=")
							.append(val.getValue()).append("&");
					break;
				}
			}
		}
		param_str.append(skey);

		return stringToMD5(param_str.toString());
	}
}
