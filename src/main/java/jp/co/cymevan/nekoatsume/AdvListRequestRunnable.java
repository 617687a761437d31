/*
 * Starts the app-list request; running is set before execute so pollLoad never sees the new task
 * as already finished.
 */
package jp.co.cymevan.nekoatsume;

class AdvListRequestRunnable implements Runnable {
	final AdvAppManager owner;

	AdvListRequestRunnable(AdvAppManager a) {
		owner = a;
	}

	@Override
	public void run() {
		owner.currentTask = new HttpRequestTask(owner.game);
		owner.currentTask.running = true;
		owner.currentTask.execute(new String[] {
				owner.listUrl + owner.appName, "advapp_connect" });
	}
}
