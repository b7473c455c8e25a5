// Stand-in for the Play Billing v3 sample helper, repackaged as kr.co.norlanex.payment.tool:
// the queried products and owned purchases. The stand-in store owns nothing for the user.
package kr.co.norlanex.payment.tool;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	void addSkuDetails(String sku, SkuDetails details) {
		skuMap.put(sku, details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return null;
	}

	public boolean hasPurchase(String sku) {
		return false;
	}
}
