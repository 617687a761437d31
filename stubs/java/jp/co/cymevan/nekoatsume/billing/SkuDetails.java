// Stand-in for the store billing client (no store): a product's listing.
package jp.co.cymevan.nekoatsume.billing;

public class SkuDetails {
	private final String sku, price;

	public SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	/** The price as shown to the player, e.g. "¥120". */
	public String getPrice() {
		return price;
	}
}
