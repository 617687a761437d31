/*
 * Clears GameScreen.bootTaskPending when run, and reads or writes no other field.
 */
package jp.co.cymevan.nekoatsume;

/** Posted at boot with bootTaskPending set; clearing it lets the logo screen load the animations. */
class AdviceTask implements Runnable {
	final GameScreen owner;

	AdviceTask(GameScreen outer) {
		owner = outer;
	}

	@Override
	public void run() {
		owner.bootTaskPending = false;
	}
}
