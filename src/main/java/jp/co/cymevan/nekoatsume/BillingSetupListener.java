/*
 * Receives the outcome of billing setup and writes only a failure into the activity's shared
 * billingState, so a successful setup leaves that field as it was.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.BillingResult;
import jp.co.cymevan.nekoatsume.billing.SetupFinishedListener;

/**
 * A failed setup leaves billingState at 0, the "no billing" code that ItemTable.waitForResult
 * reports.
 */
class BillingSetupListener implements SetupFinishedListener {
	final GActivity owner;

	BillingSetupListener(GActivity outer) {
		owner = outer;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (result.isFailure()) {
			owner.billingState = 0;
		}
	}
}
