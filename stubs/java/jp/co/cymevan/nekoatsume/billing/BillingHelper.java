// Stand-in for the store billing client (no store, no key made or checked); purchases are unpaid unless a test granted them.
package jp.co.cymevan.nekoatsume.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingHelper {
	/** The products on sale, with their price text. */
	private static final Map<String, String> PRICES = new HashMap<String, String>();
	static {
		PRICES.put("nekoatsume_1", "¥120");
		PRICES.put("nekoatsume_2", "¥240");
		PRICES.put("nekoatsume_3", "¥360");
		PRICES.put("nekoatsume_4", "¥480");
	}
	/** Products bought and not consumed yet; the store keeps them across activities. */
	private static final Set<String> owned = new HashSet<String>();
	/** Products whose next purchase is paid (test-only). */
	private static final Set<String> granted = new HashSet<String>();

	private final Handler handler;
	private boolean debug, setUp;
	// The purchase waiting for its activity result.
	private int purchaseCode = -1;
	private String purchaseSku;
	private PurchaseFinishedListener purchaseListener;

	/** key is neither checked nor used. */
	public BillingHelper(Context ctx, String key) {
		handler = new Handler(ctx.getMainLooper());
	}

	/** Test-only: the next purchase of sku is paid. */
	public static void grantNextPurchase(String sku) {
		granted.add(sku);
	}

	public void setDebugLogging(boolean on) {
		debug = on;
	}

	private void log(String what, BillingResult r) {
		if (debug) Log.d("BillingHelper", what + " -> " + r);
	}

	public void startSetup(final SetupFinishedListener l) {
		setUp = true;
		final BillingResult r = new BillingResult(BillingResult.OK, "Setup successful.");
		log("setup", r);
		handler.post(() -> l.onSetupFinished(r));
	}

	/** Answers with the queried products' details (if asked) and the owned products. */
	public void queryInventory(boolean details, List skus, final InventoryQueryListener l) {
		final BillingResult r;
		final Inventory inv;
		if (!setUp) {
			r = new BillingResult(BillingResult.ERROR, "Billing is not set up.");
			inv = null;
		} else {
			r = new BillingResult(BillingResult.OK, "Inventory refreshed.");
			inv = new Inventory();
			if (details && skus != null) {
				for (Object s : skus) {
					String price = PRICES.get(s);
					if (price != null) inv.addSkuDetails(new SkuDetails((String) s, price));
				}
			}
			for (String s : owned) inv.addPurchase(new Purchase(s));
		}
		log("query", r);
		handler.post(() -> l.onInventoryQueried(r, inv));
	}

	/**
	 * Stands for the store's purchase screen: on the main looper its result reaches the activity's
	 * onActivityResult (which hands it to handleActivityResult), paid only when a test granted it.
	 */
	public void launchPurchase(final Activity act, String sku, final int requestCode,
			PurchaseFinishedListener l) {
		purchaseCode = requestCode;
		purchaseSku = sku;
		purchaseListener = l;
		final int result = setUp && PRICES.containsKey(sku) && granted.remove(sku)
				? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		handler.post(() -> {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(act, requestCode, result, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Returns false for a request code that is not the pending purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseCode) return false;
		PurchaseFinishedListener l = purchaseListener;
		String sku = purchaseSku;
		purchaseListener = null;
		purchaseCode = -1;
		BillingResult r;
		Purchase p = null;
		if (resultCode == Activity.RESULT_OK) {
			owned.add(sku);
			p = new Purchase(sku);
			r = new BillingResult(BillingResult.OK, "Purchase successful.");
		} else {
			r = new BillingResult(BillingResult.CANCELED, "Purchase not paid.");
		}
		log("purchase " + sku, r);
		l.onPurchaseFinished(r, p);
		return true;
	}

	/** Succeeds for an owned product and removes it from owned. */
	public void consume(final Purchase p, final ConsumeFinishedListener l) {
		final BillingResult r = owned.remove(p.getSku())
				? new BillingResult(BillingResult.OK, "Consumed.")
				: new BillingResult(BillingResult.ERROR, "Item not owned.");
		log("consume " + p.getSku(), r);
		handler.post(() -> l.onConsumeFinished(p, r));
	}
}
