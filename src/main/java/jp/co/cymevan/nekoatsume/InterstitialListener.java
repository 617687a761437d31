/*
 * Passes the ad listener callbacks to the activity: d() marks adClosed false, and a() marks it
 * true and releases the game screen's hold and awaitingResponse flags.
 */
package jp.co.cymevan.nekoatsume;

import com.google.android.gms.ads.a_2;

/**
 * The watch-an-ad ad: adClosed follows the ad, and closing it ends the game's prompt (hold and
 * awaitingResponse), which would otherwise ask again.
 */
class InterstitialListener extends a_2 {
	final GActivity activity;

	InterstitialListener(GActivity act) {
		activity = act;
	}

	@Override
	public void d() {
		activity.adClosed = false;
	}

	@Override
	public void a() {
		activity.adClosed = true;
		// When no screen exists yet, only the activity flag is set.
		if (activity.gameView != null) {
			activity.gameView.hold = false;
			activity.gameView.awaitingResponse = false;
		}
	}
}
