package jp.co.cymevan.nekoatsume;

import android.view.View;

/**
 * Counterpart of SwitchTaskA. Hiding the banner sets bannerHidden.
 */
class SwitchTaskB implements Runnable {
	final GameScreen owner;

	SwitchTaskB(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.activity.adContainer.setVisibility(View.GONE);
		owner.adShown = false;
		owner.bannerHidden = true;
	}
}
