// Stand-in for the store billing client (no store): a bought product.
package jp.co.cymevan.nekoatsume.billing;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
