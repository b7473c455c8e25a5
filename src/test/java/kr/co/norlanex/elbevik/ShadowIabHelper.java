/*
 * Robolectric shadow that replaces IabHelper.launchPurchaseFlow. With the static orderId unset, it
 * runs the real method body through a Reflector interface. With orderId set, it builds the
 * purchase record as JSON, wraps it in a Purchase with an empty signature and posts a success
 * result to the listener on the main looper. The callback therefore fires only when that looper
 * next runs.
 */
package kr.co.norlanex.elbevik;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import kr.co.norlanex.payment.tool.IabHelper;
import kr.co.norlanex.payment.tool.IabResult;
import kr.co.norlanex.payment.tool.Purchase;

/**
 * Test code only (listed in robolectric.properties): the billing stand-in answers unpaid; while a test sets
 * orderId, a purchase flow succeeds with a purchase of the asked SKU under that order id and the flow's payload.
 */
@Implements(IabHelper.class)
public class ShadowIabHelper {
	/**
	 * Static, so one value covers every shadowed IabHelper; null sends the flow to the real code.
	 */
	public static String orderId;

	@RealObject
	private IabHelper real;

	@Implementation
	protected void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		if (orderId == null) {
			// A plain call on real would enter this shadow again and recurse; the @Direct method
			// reaches the unshadowed body.
			reflector(Unpaid.class, real).launchPurchaseFlow(act, sku, itemType, requestCode, listener, extraData);
			return;
		}
		try {
			final Purchase purchase = new Purchase(itemType, new JSONObject().put("orderId", orderId)
					.put("packageName", act.getPackageName()).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0).put("developerPayload", extraData).put("purchaseToken", "token." + orderId).toString(), "");
			// Posted rather than called, so the listener runs on a later idle of the main looper,
			// not inside launchPurchaseFlow.
			new Handler(Looper.getMainLooper()).post(() -> listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@ForType(IabHelper.class)
	interface Unpaid {
		@Direct
		void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
				IabHelper.OnIabPurchaseFinishedListener listener, String extraData);
	}
}
