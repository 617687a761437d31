/*
 * Runnable that ItemTable.startPurchase posts on postHandler. In mode 8 it launches the purchase
 * flow for selectedSku when one is chosen; in mode 10 it reports failure (billingState 2) and
 * clears isWaiting at once.
 */
package jp.co.cymevan.nekoatsume;

class PurchaseTask implements Runnable {
	final ItemTable owner;

	PurchaseTask(ItemTable outer) {
		owner = outer;
	}

	@Override
	public void run() {
		switch (owner.mode) {
			case 10: {
				owner.game.activity.billingState = 2;
				if(owner.game.activity.billingState == 1) {
					if (!owner.selectedSku.equals(""))
						owner.game.activity.feedbackLimit = 111;
					else
						owner.game.activity.feedbackLimit = 50;
				} else {
					int state = owner.game.activity.billingState;
				}
				owner.game.activity.isWaiting = false;
				break;
			}
			case 8: {
				if(!owner.selectedSku.equals("")) {
					// Request code 10001 comes back through GActivity.onActivityResult's default
					// branch to billingClient.
					owner.game.activity.billingClient.launchPurchase(owner.game.activity, owner.selectedSku, 10001, owner.game.activity.purchaseListener);
				}
				break;
			}
		}
	}
}
