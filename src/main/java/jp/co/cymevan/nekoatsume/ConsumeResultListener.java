/*
 * Handles the consume callback by undoing a purchase's reward when the consume failed. The
 * purchase's SKU is matched against the item table's four product SKUs, the matching coin price is
 * subtracted from counter 6, and the save is written.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.BillingResult;
import jp.co.cymevan.nekoatsume.billing.ConsumeFinishedListener;
import jp.co.cymevan.nekoatsume.billing.Purchase;

/**
 * The reward is granted before consume is asked. A failed consume leaves the product owned, and
 * the next query grants it again, so the gold fish given for it are taken back here.
 */
class ConsumeResultListener implements ConsumeFinishedListener {
	final GActivity owner;

	ConsumeResultListener(GActivity outer) {
		owner = outer;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		GameScreen game = owner.gameView;
		// Nothing is undone on success, or when there is no game screen or item table yet to undo
		// it in.
		if (!result.isFailure() || game == null || game.itemTable == null) return;
		// Only the first four products are checked, and an SKU that matches none of them changes
		// nothing.
		for (int i = 0; i < 4; i++) {
			if (game.itemTable.productSkus[i].equals(purchase.getSku())) {
				game.counters[6] -= game.itemTable.coinPrices[i];
				game.saveData();
				break;
			}
		}
	}
}
