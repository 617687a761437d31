/*
 * Posted by showGameView to put the stored game view back as the activity's content.
 */
package jp.co.cymevan.nekoatsume;

class RestoreViewRunnable implements Runnable {
	final InfoPageLoader owner;

	RestoreViewRunnable(InfoPageLoader infoPageLoader) {
		owner = infoPageLoader;
	}

	@Override
	public void run() {
		owner.activity.setContentView(owner.gameView);
	}
}
