/*
 * Replaces the screen's formRequest with a new HttpRequest for pendingPayload, which starts its
 * thread at once, so set pendingPayload before posting.
 */
package jp.co.cymevan.nekoatsume;

/** Starts the GET of pendingPayload (password or inquiry) into formRequest. */
class NetTaskB implements Runnable {
	final GameScreen owner;

	NetTaskB(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.formRequest = new HttpRequest(owner.pendingPayload);
	}
}
