package jp.co.cymevan.nekoatsume;

/** Starts the GET of pendingPayload (password or inquiry) into dialog2. */
class NetTaskB implements Runnable {
	final GameScreen owner;

	NetTaskB(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.dialog2 = new HttpRequest(owner.pendingPayload);
	}
}
