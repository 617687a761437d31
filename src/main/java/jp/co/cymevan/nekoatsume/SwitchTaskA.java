/*
 * Shows the banner container and records that state in GameScreen's adShown and bannerHidden
 * flags; it touches a view, so it must run on the UI thread.
 */
package jp.co.cymevan.nekoatsume;

import android.view.View;

class SwitchTaskA implements Runnable {
	final GameScreen owner;

	SwitchTaskA(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.activity.adContainer.setVisibility(View.VISIBLE);
		owner.adShown = true;
		owner.bannerHidden = false;
	}
}
