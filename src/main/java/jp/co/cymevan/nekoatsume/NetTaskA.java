package jp.co.cymevan.nekoatsume;

/** Starts the GET of pendingUrl (today's word) into requestB. */
class NetTaskA implements Runnable {
	final GameScreen owner;

	NetTaskA(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.requestB = new HttpRequest(owner.pendingUrl);
	}
}
