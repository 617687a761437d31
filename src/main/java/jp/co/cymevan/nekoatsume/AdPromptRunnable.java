/*
 * Asks the activity's interstitial ad to load with the activity's shared ad request, and touches
 * no other state.
 */
package jp.co.cymevan.nekoatsume;

/** Runs on the UI thread when the watch-an-ad prompt opens: the ad starts loading. */
class AdPromptRunnable implements Runnable {
	final GameScreen owner;

	AdPromptRunnable(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.activity.interstitialAd.loadAd(owner.activity.adRequest);
	}
}
