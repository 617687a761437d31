/*
 * Replaces the screen's dailyRequest with a new HttpRequest for pendingUrl, whose thread starts at
 * once, so pendingUrl must be set before posting.
 */
package jp.co.cymevan.nekoatsume;

/** Starts the GET of pendingUrl (today's word) into dailyRequest. */
class NetTaskA implements Runnable {
	final GameScreen owner;

	NetTaskA(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.dailyRequest = new HttpRequest(owner.pendingUrl);
	}
}
