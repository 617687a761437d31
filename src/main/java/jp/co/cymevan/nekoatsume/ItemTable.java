/*
 * Holds the four in-app products with their prices and runs the billing query and purchase flows
 * for GameScreen. In mode 8, startQuery and startPurchase set the activity's isWaiting and
 * billingState, cancel any posted task and post a QueryTask or PurchaseTask on postHandler;
 * listeners later fill in prices, inventory and billingState and clear isWaiting. Callers then
 * poll waitForResult. Mode 10 bypasses the store.
 */
package jp.co.cymevan.nekoatsume;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.nekoatsume.billing.Inventory;

public class ItemTable {
	public int resultCode;
    /**
     * Parallel to productSkus by index; startPurchase copies the chosen entry into feedbackHint.
     */
    public int[] coinPrices = new int[] {50, 120, 200, 300};
    public String[] productSkus = new String[] { "nekoatsume_1", "nekoatsume_2", "nekoatsume_3", "nekoatsume_4" };
	public String payload = null;
	public Inventory inventory;
	int mode;

	public Set seenIds = new HashSet();
	private Canvas2 billingService;
	public int state = 0;
	public String[] skuList = new String[10];
	public int[] quantities = new int[10];

	public int[] counts = new int[10];

	public String[] prices = new String[10];
	public String selectedSku = "";

	public int pageSize = 20;

	public String errorMessage = "";
	public int retryCount;
	public List productIds;
	public ItemTable(GameScreen game, int mode, String payload) {
		this.game = game;
		this.billingService = game.canvas;
		this.mode = mode;
		this.payload = payload;
	}
	private String[] statusLabels = {
			"通信中",
			"[通信中]",
			"[[通信中]]",
			"[[[通信中]]]"
		};
	GameScreen game;

	  private String resolveTestSku(String skuOrTestString) {
		return null;
	  }


  private void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
	public void startQuery() {
		switch (this.mode) {
			case 10: {
				game.activity.isWaiting = false;
				break;
			}
			case 8: {
				game.activity.isWaiting = true;
				game.activity.billingState = -1;
				payload = null;
				productIds = new ArrayList();
				for (int i = 0; i < productSkus.length; i++) {
					skuList[i] = productSkus[i];
			        productIds.add(productSkus[i]);
			    }
				cancelCallback();
				retryCount = 450 * 2;
				game.activity.isSending = true;
				game.activity.postHandler.post(game.activity.retryTask = new QueryTask(this));
				break;
			}
		}
	}
	public void startPurchase(int product) {
		game.activity.isWaiting = true;
		game.activity.billingState = -1;
		game.activity.feedbackText = null;
		game.activity.nickname = null;
		game.activity.feedbackTitle = null;
		selectedSku = "";
		// In practice product must be 0–3: startQuery fills skuList only at those indices, and
		// coinPrices has four entries.
		if (product < 10) {
			selectedSku = skuList[product];
			game.activity.feedbackHint = coinPrices[product];
		}
		cancelCallback();
		game.activity.postHandler.post(game.activity.retryTask = new PurchaseTask(this));
	}
	/**
	 * Removes the posted task only if it hasn't run yet, then forgets it, so at most one billing
	 * task stays queued.
	 */
	public void cancelCallback() {
		if (game.activity.retryTask != null) {
			game.activity.postHandler.removeCallbacks(game.activity.retryTask);
			game.activity.retryTask = null;
		}
	}
	/**
	 * Returns -1 while a request is pending. Otherwise it blocks the calling thread for about 1.5
	 * seconds (500 ms, then one 1000 ms pass of the loop), then returns billingState: 1 after a
	 * successful purchase, 2 after a failure.
	 */
	public int waitForResult() {
		if (game.activity.isWaiting) {
			return -1;
		}
		 int i;
		try{
			Thread.sleep(500);
		}catch(Exception ex){}

	    cancelCallback();
	    for (i = 0; i < 1; i++)
	      try {
	        Thread.sleep(1000);
	      }
	      catch (Exception ex)
	      {
	      }
	    if (game.dirty) {
	    } else
	    switch (game.activity.billingState) {
	      case 0:
	        setErrorMessage(resolveTestSku("TEST_NO_BILLING"));
	        break;
	      case 2:
	        break;
	    }

    	 return game.activity.billingState;
	}

}
