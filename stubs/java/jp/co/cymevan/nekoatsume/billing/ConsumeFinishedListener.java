// Stand-in for the store billing client (no store): hears the end of a consume.
package jp.co.cymevan.nekoatsume.billing;

public interface ConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
