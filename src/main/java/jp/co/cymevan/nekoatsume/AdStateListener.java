/*
 * Listener that writes ad state onto the activity: d sets adOpened to true and a sets adOnScreen
 * to false.
 */
package jp.co.cymevan.nekoatsume;

class AdStateListener extends com.google.android.gms.ads.a_2 {
	final GActivity activity;

	AdStateListener(GActivity act) {
		super();
		activity = act;
	}

	@Override
	public void d() {
		activity.adOpened = true;
	}

	@Override
	public void a() {
		activity.adOnScreen = false;
	}
}
