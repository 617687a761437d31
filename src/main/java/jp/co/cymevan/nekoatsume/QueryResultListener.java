/*
 * Handles the inventory answer. A failure sets resultCode to 1. A success copies each product's
 * price into prices by index, keeps the inventory, grants and consumes at most one owned purchase,
 * and sets resultCode to 0. isWaiting is cleared either way.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.BillingResult;
import jp.co.cymevan.nekoatsume.billing.Inventory;
import jp.co.cymevan.nekoatsume.billing.InventoryQueryListener;
import jp.co.cymevan.nekoatsume.billing.Purchase;

class QueryResultListener implements InventoryQueryListener {
	final QueryTask owner;

	QueryResultListener(QueryTask outer) {
		owner = outer;
	}

	@Override
	public void onInventoryQueried(BillingResult result,
			Inventory inv) {
		if (result.isFailure()) {
			owner.owner.resultCode = 1;
			owner.owner.game.activity.isWaiting = false;
			return;
		}
		for(int i=0; i<owner.owner.productSkus.length; i++) {
			// prices[i] lines up with productSkus[i], the same order used in skuList.
			owner.owner.prices[i] = inv.getSkuDetails(owner.owner.productSkus[i]).getPrice();
		} 
		owner.owner.inventory = inv;
		for(int i=0; i<owner.owner.productSkus.length; i++) {
			Purchase purchase = inv.getPurchase(owner.owner.productSkus[i]);
			if(purchase != null) {
				owner.owner.game.applyItemReward(purchase.getSku());
				owner.owner.game.activity.billingClient.consume(purchase, owner.owner.game.activity.inventoryListener);
				// Stopping after the first match handles one owned purchase per query; any others
				// are left for a later query to find.
				break;
			}
		}
		owner.owner.resultCode = 0;
			owner.owner.game.activity.isWaiting = false;
	}
}
