// Stand-in for the store billing client (no store): hears the answer to a query.
package jp.co.cymevan.nekoatsume.billing;

public interface InventoryQueryListener {
	/** inv is null on failure. */
	void onInventoryQueried(BillingResult result, Inventory inv);
}
