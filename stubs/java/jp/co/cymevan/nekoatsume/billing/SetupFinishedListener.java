// Stand-in for the store billing client (no store): hears the end of setup.
package jp.co.cymevan.nekoatsume.billing;

public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
