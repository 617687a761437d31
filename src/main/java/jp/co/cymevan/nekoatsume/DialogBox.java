/*
 * Interprets text scripts line by line: loadScript sets a cursor just after a "*entry" header,
 * step runs one command and update runs the rest. The only command is "set", which finds a
 * GameScreen field by name through reflection and writes parsed values into it or into its nested
 * arrays. A bad line is logged and skipped rather than stopping the entry, so a typo leaves its
 * target field unchanged.
 */
package jp.co.cymevan.nekoatsume;

import android.util.Log;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Runs an entry of a script asset (evt00_data; its first lines describe the format): one command
 * per step. A "set" command writes a value into a field of GameScreen found by name, so the
 * catalogue tables are filled from plain text.
 */
public class DialogBox {
	private final GameScreen game;
	/** Message colours (0xRRGGBB) by colour number. */
	public int[] palette = new int[0];
	private String[] lines = new String[0];
	// Next line to read, and 1 while the loaded entry has commands left (0 once it has ended).
	private int pos, state;

	public DialogBox(GameScreen game) {
		this.game = game;
	}

	/** Keeps the first n colours of palette. */
	public void setPalette(int n, int[] palette) {
		// When n is larger than the given array, the extra colours are 0 (black) padding.
		this.palette = Arrays.copyOf(palette, n);
	}

	/** Reads the script and stands on the line after "*entry"; a missing file or entry leaves state 0. */
	public void loadScript(String file, String entry) {
		String text = game.input.readText(file);
		// Both LF and CRLF line ends split correctly, and a null text gives an empty script whose
		// state stays 0.
		lines = text == null ? new String[0] : text.split("\r?\n");
		state = 0;
		for (pos = 0; pos < lines.length; pos++) {
			// Headers are compared after trimming, so indentation around "*name" is ignored, and
			// the first matching header wins.
			if (lines[pos].trim().equals("*" + entry)) {
				pos++;
				state = 1;
				break;
			}
		}
	}

	/** 0 once the entry has ended. */
	public int getState() {
		return state;
	}

	/** Runs the next command; "end", the next entry or the end of the file ends the entry. */
	public void step() {
		// Blank and "#" lines are skipped within one call, so each step reaches the next real
		// command or the end.
		while (state != 0 && pos < lines.length) {
			String line = lines[pos++].trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.equals("end") || line.startsWith("*"))
				break;
			try {
				// For example, "set palette 0 0xFF0000 0x00FF00" splits into "set" and the rest,
				// which set() then resolves.
				String[] w = line.split("\\s+", 2);
				if (!w[0].equals("set"))
					throw new IllegalArgumentException("unknown command");
				set(w.length > 1 ? w[1] : "");
			} catch (Exception e) {
				Log.w("DialogBox", "line " + pos + ": " + line + ": " + e);
			}
			// A failed command still counts as this step's command, so one step never runs two
			// lines.
			return;
		}
		// Reached only by the break or by running out of lines, so state becomes 0 exactly when
		// the entry ends.
		state = 0;
	}

	/** Runs what is left of the loaded entry. */
	public void update() {
		while (state != 0)
			step();
	}

	// "name [index ...] value": one index per array dimension but the last, then the first index
	// of the last dimension followed by its values (a String takes the rest of the line).
	private void set(String args) throws ReflectiveOperationException {
		String[] w = args.split("\\s+", 2);
		// getDeclaredField sees only fields declared on GameScreen itself; an unknown name throws,
		// and step logs that line.
		Field f = GameScreen.class.getDeclaredField(w[0]);
		f.setAccessible(true);
		String rest = w.length > 1 ? w[1] : "";
		if (!f.getType().isArray()) {
			f.set(game, value(f.getType(), rest));
			return;
		}
		Object a = f.get(game);
		// Each pass takes one index and descends a dimension. For an int[][] field, "tbl 2 5 7 8"
		// picks row 2, then writes 7 and 8 into columns 5 and 6.
		while (true) {
			w = rest.split("\\s+", 2);
			int i = Integer.parseInt(w[0]);
			rest = w.length > 1 ? w[1] : "";
			Class<?> c = a.getClass().getComponentType();
			if (c.isArray()) {
				a = Array.get(a, i);
			} else if (c == String.class) {
				// A String element takes the whole remainder, spaces included.
				Array.set(a, i, rest);
				return;
			} else {
				for (String v : rest.split("\\s+"))
					Array.set(a, i++, value(c, v));
				return;
			}
		}
	}

	private static Object value(Class<?> c, String v) {
		if (c == String.class)
			return v;
		if (c == boolean.class)
			return v.equals("1") || v.equals("true");
		// Integer.decode accepts decimal, 0x hex and leading-zero octal. Short and byte are
		// narrowed by a cast, so 300 written to a byte becomes 44.
		int n = Integer.decode(v);
		return c == short.class ? (Object) (short) n : c == byte.class ? (Object) (byte) n : (Object) n;
	}
}
