// Stand-in for the Play Billing v3 sample helper, repackaged as kr.co.norlanex.payment.tool: IabHelper.
// There is no Play store behind it, so it answers "unpaid": setup succeeds, the inventory prices every SKU
// asked for and holds no purchases, consuming succeeds, and every purchase flow ends in "billing
// unavailable". Results arrive asynchronously on the main looper and are dropped after dispose().
package kr.co.norlanex.payment.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.NumberFormat;
import java.util.List;

public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog;
	private boolean disposed;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void dispose() {
		disposed = true;
	}

	/** No store activity is ever started, so no activity result belongs to the helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		if (querySkuDetails && moreSkus != null) {
			// Nothing is ever charged, so every product is listed at a price of zero.
			String price = NumberFormat.getCurrencyInstance().format(0);
			for (String sku : moreSkus) {
				inv.addSkuDetails(sku, new SkuDetails(price));
			}
		}
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase,
						new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, "inapp", requestCode, listener, extraData);
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Unable to buy item");
		if (debugLog) {
			Log.d("IabHelper", "Purchase flow for " + sku + " (" + itemType + "): " + result);
		}
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	private void post(final Runnable callback) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) {
					callback.run();
				}
			}
		});
	}
}
