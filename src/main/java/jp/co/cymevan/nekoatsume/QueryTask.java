/*
 * Runnable that ItemTable.startQuery posts: it asks billingClient for the inventory of productIds
 * and routes the answer to a new QueryResultListener.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.InventoryQueryListener;

class QueryTask implements Runnable {
	final ItemTable owner;

	QueryTask(ItemTable outer) {
		owner = outer;
	}

	@Override
	public void run() {
		InventoryQueryListener listener = new QueryResultListener(this);
		owner.game.activity.billingClient.queryInventory(true, owner.productIds, listener);
	}
}
