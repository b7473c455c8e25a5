// Stand-in for the Play Billing v3 sample helper, repackaged as kr.co.norlanex.payment.tool:
// a product's store listing.
package kr.co.norlanex.payment.tool;

public class SkuDetails {

	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
