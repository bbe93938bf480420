/*
 * Static billing front end shared by the whole module. createIAP must succeed first, since
 * purchase, consumeItems and getRemainTransactions all call through the single BillingClient it
 * creates. Store results are mapped to IAPResult by toResult, and the store's purchase strings are
 * turned into Purchase objects by toPurchases. skuList runs its request on a one-thread pool and
 * posts the answer to the main thread.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.sku.SkuEnvironment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module's entry points: the store's billing client behind purchase, consume and remain, the
 * SKU list from the SKU server, and the zone ("real" until set) that picks the servers.
 */
public class IAP {
	private static final String TAG = "IAP";
	private static final String VERSION = "4.0.0";

	/**
	 * Read by other code through getZone; setSkuZone turns null back into "real".
	 */
	private static String sZone = "real";
	private static BillingClient sBilling;
	/**
	 * One thread, so SKU list requests run one at a time in submission order; the thread ends
	 * after 30 idle seconds.
	 */
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	static {
		sExecutor.allowCoreThreadTimeOut(true);
	}

	public static String getVersion() {
		return VERSION;
	}

	public static void setSkuZone(String zone) {
		sZone = zone == null ? "real" : zone;
	}

	public static String getZone() {
		return sZone;
	}

	public static void logIAP(String tag, String message) {
		Log.d(TAG, tag + " : " + message);
	}

	/**
	 * Connects the store's billing client.
	 * @return false if the store type is not one the module bills through.
	 */
	public static boolean createIAP(String storeType, boolean dev) {
		logIAP(TAG, "createIAP " + storeType + (dev ? " (dev)" : ""));
		// Only GooglePlay, compared ignoring case, is accepted; dev is only logged.
		if (!StoreType.GooglePlay.getType().equalsIgnoreCase(storeType)) return false;
		// The client is created once and reused by later calls.
		if (sBilling == null) sBilling = new BillingClient();
		return true;
	}

	/**
	 * @param json the request: "gameCode" and "storeCd" are sent.
	 */
	public static void skuList(Context context, String json, OnSkuListener listener) {
		try {
			JSONObject request = new JSONObject(json);
			// optString yields an empty string for a missing key, so only unparsable JSON reaches
			// the catch; the request's "storeCd" is sent as storeType.
			skuList(context, new SkuData(request.optString("storeCd"), request.optString("gameCode")), listener);
		} catch (JSONException e) {
			listener.onSkuList(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
		}
	}

	/**
	 * Posts the game code and store type to the SKU server and answers its product list on the
	 * main thread.
	 */
	public static void skuList(Context context, SkuData skuData, final OnSkuListener listener) {
		SkuEnvironment environment = new SkuEnvironment(context);
		// This failure is reported synchronously on the calling thread, not posted to the main
		// thread.
		if (environment.isError()) {
			listener.onSkuList(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameCode", skuData.getGameCode());
		params.put("storeType", skuData.getStoreType());
		final Handler handler = new Handler(Looper.getMainLooper());
		new NetworkThread(new NetworkEnvironment(environment.getSkuListUrl(), "POST"), sExecutor, new NetworkCallback() {
			@Override
			public void onReceive(int conResCode, String body) {
				// Stays BILL_SERVER_ERROR unless the transport gave 0, the body parsed, its
				// resCode was 0 (a missing one reads as -1) and productList was a readable array.
				IAPResult result = new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR);
				List<IAPSku> list = null;
				try {
					JSONObject answer = conResCode == 0 && body != null ? new JSONObject(body) : null;
					if (answer != null && answer.optInt("resCode", -1) == 0) {
						JSONArray products = answer.getJSONArray("productList");
						list = new ArrayList<IAPSku>();
						for (int i = 0; i < products.length(); i++) {
							JSONObject product = products.getJSONObject(i);
							list.add(new IAPSku(product.optString("itemId"), product.optString("productId"), product.optString("marketId"),
									product.optString("dispName"), product.optString("dispAmount")));
						}
						result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
					}
				} catch (JSONException e) {
					// A missing or malformed productList lands here, so the listener gets a null
					// list with the server error result.
					list = null;
				}
				final IAPResult skuResult = result;
				final List<IAPSku> skuList = list;
				// The network callback runs on a pool thread, so the listener call is moved to the
				// main looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSkuList(skuResult, skuList);
					}
				});
			}
		}).start(params);
	}

	/**
	 * Buys the product regist named; the transaction id goes to the store as the payload.
	 */
	public static void purchase(Activity activity, PurchaseData purchaseData, final OnPurchaseListener listener) {
		// The transaction id travels to the store as its decimal string, and the player id from
		// regist goes with it.
		sBilling.launchBillingFlow(activity, purchaseData.getProductId(), purchaseData.getPlatformId(),
				Long.toString(purchaseData.getTransactionId()), new BillingClient.Listener() {
			@Override
			public void onResult(int responseCode, List<String> purchases) {
				List<Purchase> items = toPurchases(purchases);
				// Only the first readable purchase is passed on when the store reports success.
				if (responseCode == BillingClient.OK && items != null && items.size() > 0) {
					listener.onPurchase(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), items.get(0));
				} else {
					listener.onPurchase(toResult(responseCode), null);
				}
			}
		});
	}

	/**
	 * Consumes each purchase in turn; the first failure ends the pass.
	 */
	public static void consumeItems(Activity activity, ConsumeData consumeData, OnConsumeItemsListener listener) {
		consume(consumeData.getConsumeData(), 0, listener);
	}

	public static void getRemainTransactions(Activity activity, final OnGetRemainTransactionsListener listener) {
		sBilling.queryPurchases(new BillingClient.Listener() {
			@Override
			public void onResult(int responseCode, List<String> purchases) {
				listener.onGetRemainTransactions(toResult(responseCode), toPurchases(purchases));
			}
		});
	}

	/**
	 * Walks the list through store callbacks: each success consumes index + 1, and reaching the
	 * end answers OK. With three items where the second fails, the listener gets that failure and
	 * the third is never consumed; an empty list answers OK at once.
	 */
	private static void consume(final List<Purchase> items, final int index, final OnConsumeItemsListener listener) {
		if (index >= items.size()) {
			listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
			return;
		}
		sBilling.consume(items.get(index).getPurchaseToken(), new BillingClient.Listener() {
			@Override
			public void onResult(int responseCode, List<String> purchases) {
				if (responseCode == BillingClient.OK) {
					consume(items, index + 1, listener);
				} else {
					listener.onConsumeItems(toResult(responseCode));
				}
			}
		});
	}

	/**
	 * USER_CANCELED maps to PURCHASE_CANCELD and every other non-OK code to MARKET_ERROR.
	 */
	private static IAPResult toResult(int responseCode) {
		if (responseCode == BillingClient.OK) return new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		if (responseCode == BillingClient.USER_CANCELED) return new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
		return new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
	}

	private static List<Purchase> toPurchases(List<String> purchases) {
		// A null store list stays null; entries that fail to parse are logged and skipped, so the
		// result can be shorter than the input or empty.
		if (purchases == null) return null;
		List<Purchase> items = new ArrayList<Purchase>();
		for (String json : purchases) {
			try {
				items.add(new Purchase(json));
			} catch (JSONException e) {
				logIAP(TAG, "unreadable purchase : " + json);
			}
		}
		return items;
	}
}
