// Stand-in for the store billing client (no store): hears the end of a purchase.
package jp.co.cymevan.nekoatsume.billing;

public interface PurchaseFinishedListener {
	/** purchase is null on failure. */
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
