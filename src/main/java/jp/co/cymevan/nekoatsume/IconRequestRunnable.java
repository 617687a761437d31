/*
 * Starts the request for iconUrl, marking it running first so pollLoad waits for this task.
 */
package jp.co.cymevan.nekoatsume;

class IconRequestRunnable implements Runnable {
	final AdvAppManager owner;

	IconRequestRunnable(AdvAppManager a) {
		owner = a;
	}

	@Override
	public void run() {
		owner.currentTask = new HttpRequestTask(owner.game);
		owner.currentTask.running = true;
		owner.currentTask.execute(new String[] { owner.iconUrl,
				"icon_connect" });
	}
}
