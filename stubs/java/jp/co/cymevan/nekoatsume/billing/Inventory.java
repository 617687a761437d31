// Stand-in for the store billing client (no store): the answer to a query.
package jp.co.cymevan.nekoatsume.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addSkuDetails(SkuDetails d) {
		details.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	/** null for a product that was not queried or is not sold. */
	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	/** null unless the product is owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
