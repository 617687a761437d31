/*
 * Receives a purchase outcome. A failure sets billingState to 2; a success grants the item for the
 * purchase's SKU, consumes it through inventoryListener and sets billingState to 1. Both paths
 * clear isWaiting, which lets ItemTable.waitForResult return.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.BillingResult;
import jp.co.cymevan.nekoatsume.billing.Purchase;
import jp.co.cymevan.nekoatsume.billing.PurchaseFinishedListener;

class PurchaseResultListener implements PurchaseFinishedListener {
	final GActivity owner;

	PurchaseResultListener(GActivity outer) {
		owner = outer;
	}

	@Override
	public void onPurchaseFinished(BillingResult result,
			Purchase purchase) {
		if (result.isFailure()){
			owner.billingState = 2;
			owner.isWaiting = false;
			return;
		}
		owner.gameView.applyItemReward(purchase.getSku());
		owner.billingClient.consume(purchase, owner.inventoryListener);
		owner.billingState = 1;
		owner.isWaiting = false;
	}
}
