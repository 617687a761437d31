/*
 * Runs a script of player commands, taken from the play system property, against one GameDriver
 * and prints a status line after each command. Commands are split on ';'. Each command's name is
 * separated from its arguments at the first whitespace, and the arguments are split again, except
 * for type, which takes the rest of the command as its text. An empty command is skipped without
 * printing, and an unknown one throws. intents is cleared after every print, so each line lists
 * only what its own command started.
 */
package jp.co.cymevan.nekoatsume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game: mvn test -Dtest=Play -Dplay="wait 200; tap 320 480; shot yard".
 * Commands (separated by ';'): wait N, tap X Y, hold X Y N, hold2 X1 Y1 X2 Y2 N (two fingers),
 * drag X1 Y1 X2 Y2 N, back, type TEXT,
 * shot NAME, later M, restart, net off|on (the device's network), pause, resume, poke FILE OFFSET BYTE and
 * drop FILE (save-file edits applied at the next restart). One status line is printed after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		GameDriver d = new GameDriver().start();
		// Without the property, the script just waits 200 frames.
		for (String cmd : System.getProperty("play", "wait 200").split(";")) {
			String[] a = cmd.trim().split("\\s+", 2);
			// A command given too few arguments fails with an index exception when its case reads
			// n.
			String[] n = a.length > 1 ? a[1].split("\\s+") : new String[0];
			switch (a[0]) {
			case "wait": d.frames(Integer.parseInt(n[0])); break;
			case "tap": d.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
			case "hold": d.hold(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2])); break;
			case "hold2": d.hold2(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]),
					Integer.parseInt(n[3]), Integer.parseInt(n[4])); break;
			case "drag": d.drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]),
					Integer.parseInt(n[3]), Integer.parseInt(n[4])); break;
			case "back": d.back(); break;
			case "type": d.type(a.length > 1 ? a[1] : ""); break;
			case "shot": System.out.println("shot " + d.shot(n[0])); break;
			case "later": d.later(Integer.parseInt(n[0])); break;
			case "restart": d.restart(); break;
			// The controller is stopped after the pause, so resume has to restart it before
			// resuming.
			case "pause": d.controller.pause().stop(); break;
			case "resume": d.controller.restart().resume(); d.frames(1); break;
			case "poke": d.poke(n[0], Integer.parseInt(n[1]), Integer.parseInt(n[2])); break;
			case "drop": d.drop(n[0]); break;
			case "net": d.network(n[0].equals("on")); break;
			case "": continue;
			default: throw new IllegalArgumentException("unknown command: " + cmd);
			}
			// "finished" is appended once the activity has called finish.
			System.out.println("> " + cmd.trim() + " : " + d.status()
					+ (d.activity.isFinishing() ? " finished" : ""));
			d.intents.clear();
		}
	}
}
