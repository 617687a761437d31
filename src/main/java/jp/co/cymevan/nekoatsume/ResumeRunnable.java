/*
 * Decides at run time, through isLoaded, between showing the interstitial and giving it up.
 */
package jp.co.cymevan.nekoatsume;

/**
 * Posted once the player said yes: shows the ad if it has loaded (its listener ends the prompt on
 * close); with no ad the prompt ends here and the studio's own flyer shows instead (exitRequested,
 * which handleTouch turns into loadFlyer).
 */
class ResumeRunnable implements Runnable {
	final GameScreen owner;

	ResumeRunnable(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		if (owner.activity.interstitialAd.isLoaded()) {
			owner.activity.interstitialAd.show();
		} else {
			// Clearing these flags here does what the ad's close callback does otherwise, so the
			// prompt cannot stay open waiting for an ad that never shows.
			owner.hold = false;
			owner.awaitingResponse = false;
			owner.exitRequested = true;
		}
	}
}
