/*
 * Clears both the screen's inputPending flag and the activity's isWaiting flag in one step, so
 * both waits end together.
 */
package jp.co.cymevan.nekoatsume;

/** Posted on leaving the share panel or opening an outside app: ends the wait postReturnTask set. */
class ReturnTask implements Runnable {
	final GameScreen owner;

	ReturnTask(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.inputPending = false;
		owner.activity.isWaiting = false;
	}
}
