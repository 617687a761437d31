/*
 * Wraps a Robolectric activity controller so that tests can play the game the way a player does.
 * start launches NekoServer and builds GActivity. Every input helper ends by calling frames, which
 * idles the main looper in 25 ms steps so the game loop runs. Taps, holds and drags take
 * coordinates in a 640x960 virtual space and scale them to the view that receives them. restart
 * replaces activity and controller, so callers must fetch game() again rather than keep an old
 * GameScreen. Edits queued by poke, drop and later wait until restart applies them, between
 * destroying one activity and building the next.
 */
package jp.co.cymevan.nekoatsume;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cymevan.engine.core.Resources;
import nekoserver.NekoServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the game as a player does: frames, taps in virtual 640x960 coordinates, back, text input, screenshots. */
public class GameDriver {
	/**
	 * Length of one frame step; frames also sleeps out whatever is left of it in real time.
	 */
	static final int FRAME_MS = 25;
	/**
	 * Both are replaced by restart, which destroys the previous controller and activity first.
	 */
	public ActivityController<GActivity> controller;
	public GActivity activity;
	/**
	 * Every activity started since the last clear, stored as Intent.toUri(0) strings and appended
	 * by collectIntents on each frame; callers clear it themselves.
	 */
	public final List<String> intents = new ArrayList<>();
	/**
	 * Sum of the minutes asked for by later, in milliseconds; restart subtracts it from the saved
	 * time and then sets it back to zero.
	 */
	private long laterMillis;

	public GameDriver start() throws Exception {
		NekoServer.start();
		// setup runs create, start and resume, so the game view is live before the first frame.
		controller = Robolectric.buildActivity(GActivity.class).setup();
		activity = controller.get();
		return this;
	}

	/** Fresh install: logo, title, yes to the new save, the yard. */
	public GameDriver toYard() throws Exception {
		start();
		// Waits up to 300 frames for proc 2 at state 50; the fixed tap at (215, 613) then answers
		// the new-save prompt, and the yard is proc 3 at state 2.
		org.junit.Assert.assertTrue(until(2, 50, 300));
		frames(10);
		tap(215, 613);
		org.junit.Assert.assertTrue(until(3, 2, 300));
		return this;
	}

	/** Changes the game's data, saves it and starts a new session on it, which runs to the yard. */
	public void prepare(java.util.function.Consumer<GameScreen> change) throws Exception {
		change.accept(game());
		// Writing here makes the new activity load the changed values from the files.
		game().saveGame(true);
		restart();
		// The result of until is not asserted, so a run that never reaches the yard shows up only
		// in the caller's own checks.
		until(3, 2, 400);
		frames(5);
	}

	/** Calls one of the game's own methods (most are private). */
	public Object call(String name, Object... args) {
		// The first declared method with a matching name and argument count is invoked, so two
		// overloads of the same arity cannot be told apart, and inherited methods are not
		// searched.
		for (java.lang.reflect.Method m : GameScreen.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(game(), args);
				} catch (Exception e) {
					// Reflection failures, including an exception thrown inside the game method,
					// are rethrown unchecked.
					throw new RuntimeException(e);
				}
			}
		}
		// Reached when no declared method matches both the name and the arity.
		throw new IllegalArgumentException(name);
	}

	public GameScreen game() {
		return activity.gameView;
	}

	/** Runs n frames of the game loop, at most one per 25 ms of real time (the game reads the real clock). */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			long t = System.currentTimeMillis();
			// idleFor advances Robolectric's clock by one frame and runs whatever the main looper
			// has due within it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			collectIntents();
			// Sleeps out the rest of the 25 ms so the real clock, which the game reads, moves
			// about as far as the looper clock; a frame that took 30 ms does not sleep at all.
			long rest = FRAME_MS - (System.currentTimeMillis() - t);
			if (rest > 0) try { Thread.sleep(rest); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Runs frames until the game reaches proc at state (or any state when state < 0). */
	public boolean until(int proc, int state, int maxFrames) {
		for (int i = 0; i < maxFrames; i++) {
			// The check comes before each frame, so a game already in place costs no frame; with
			// state -1 only curProc has to match.
			if (game().curProc == proc && (state < 0 || state() == state)) return true;
			frames(1);
		}
		// One last check after the final frame, so at most maxFrames frames run in total.
		return game().curProc == proc && (state < 0 || state() == state);
	}

	public int state() {
		return (Integer) get(game(), "state");
	}

	public static Object get(Object o, String name) {
		try {
			// getDeclaredField searches only the runtime class of o, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void touch(int action, float x, float y) {
		// While another view stands in the game's place (a web page), the window gets the touch.
		View v = game().isAttachedToWindow() ? game() : activity.getWindow().getDecorView();
		// Scales virtual coordinates to view pixels; on a 320x480 view, for example, virtual (215,
		// 613) lands at (107.5, 306.5).
		float sx = v.getWidth() / 640f, sy = v.getHeight() / 960f;
		// Both times come from uptimeMillis, the clock that MotionEvent times are measured
		// against.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * sx, y * sy, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool after dispatch and must not be touched afterwards.
		e.recycle();
	}

	public void tap(int x, int y) {
		hold(x, y, 1);
	}

	public void hold(int x, int y, int n) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The finger stays down for n frames (tap passes 1); the two frames after the release let
		// the game handle the up.
		frames(n);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Two fingers held down together for n frames. */
	public void hold2(int x1, int y1, int x2, int y2, int n) {
		// Always dispatches to the game view, unlike touch, which falls back to the decor view.
		View v = game();
		float sx = v.getWidth() / 640f, sy = v.getHeight() / 960f;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
		int[][] xy = { { x1, y1 }, { x2, y2 } };
		for (int i = 0; i < 2; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[i][0] * sx;
			pc[i].y = xy[i][1] * sy;
		}
		// Encodes pointer index 1 into the action, marking the second finger as the one that goes
		// down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Each step pairs an action with the number of pointers the event carries: first finger
		// down, second down, second up, first up.
		int[][] steps = { { MotionEvent.ACTION_DOWN, 1 }, { MotionEvent.ACTION_POINTER_DOWN | second, 2 },
				{ MotionEvent.ACTION_POINTER_UP | second, 2 }, { MotionEvent.ACTION_UP, 1 } };
		for (int k = 0; k < 4; k++) {
			long t = SystemClock.uptimeMillis();
			// Both pointers' arrays are passed every time; the step's pointer count decides how
			// many of them are read.
			MotionEvent e = MotionEvent.obtain(t, t, steps[k][0], steps[k][1], pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			// n frames run only after the second finger lands, so both fingers stay down together
			// for n frames; every other step gets one frame.
			frames(k == 1 ? n : 1);
		}
	}

	public void drag(int x1, int y1, int x2, int y2, int n) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= n; i++) {
			// Integer steps with the multiply done before the divide: going from x 100 to 500 with
			// n = 10 moves 40 per frame and ends exactly on x2 when i == n.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	public void back() {
		// Down and up go out in separate frames, as a real key press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** Answers the open text-input screen, or fills the inquiry form ("name|message") and sends it. */
	public void type(String text) {
		// Peeks first, so the pending intent is consumed only when one exists.
		Intent next = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
				: shadowOf(activity).getNextStartedActivityForResult().intent;
		// For the text-input screen, a real InputEditText is built from the same intent, filled
		// and confirmed, and its result is handed back to the game as RESULT_OK.
		if (next != null && next.getComponent() != null
				&& next.getComponent().getClassName().equals(InputEditText.class.getName())) {
			ActivityController<InputEditText> in = Robolectric.buildActivity(InputEditText.class, next).setup();
			((EditText) in.get().findViewById(jp.co.cymevan.nekoatsume_pj.R.id.edittext1)).setText(text);
			in.get().findViewById(jp.co.cymevan.nekoatsume_pj.R.id.button01_id).performClick();
			// receiveResult delivers to the game activity the result intent that InputEditText set
			// when its button was clicked.
			shadowOf(activity).receiveResult(next, Activity.RESULT_OK, shadowOf(in.get()).getResultIntent());
			in.destroy();
		} else {
			List<View> found = new ArrayList<>();
			views(activity.getWindow().getDecorView(), found);
			// Limit -1 keeps trailing empty parts, so "Tama|" yields an empty second field.
			String[] parts = text.split("\\|", -1);
			int field = 0;
			Button send = null;
			// Views are visited in tree order: EditTexts take the parts in that order and the
			// first Button found is clicked. Surplus parts are dropped and surplus fields left as
			// they are.
			for (View v : found) {
				if (v instanceof EditText && field < parts.length) ((EditText) v).setText(parts[field++]);
				else if (v instanceof Button && send == null) send = (Button) v;
			}
			if (send != null) send.performClick();
		}
		frames(2);
	}

	private static void views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
	}

	/** Writes a PNG of the whole window to target/shots/NAME.png. */
	public File shot(String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// max(1, ...) keeps createBitmap from failing on a window that has not been laid out yet.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target/shots/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	/** Turns the device's network off, or on again (a connected Wi-Fi network). */
	public void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info reads as no connection to code that checks
		// getActiveNetworkInfo.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Edits of the save files, run at the next restart while no activity is open. */
	final List<ThrowingRunnable> fileEdits = new ArrayList<>();

	/** At the next restart, sets one byte of a save file (e.g. savedata_file_state 0 1: a save cut short). */
	public void poke(String name, int offset, int value) {
		// The file is read only when restart runs the edit, after the old activity has saved on
		// pause, so the byte lands on that save; an offset past the end throws at that point.
		fileEdits.add(() -> {
			File f = activity.getFileStreamPath(name);
			byte[] data = java.nio.file.Files.readAllBytes(f.toPath());
			data[offset] = (byte) value;
			java.nio.file.Files.write(f.toPath(), data);
		});
	}

	/** At the next restart, deletes a save file. */
	public void drop(String name) {
		// The boolean that delete returns is ignored, so dropping a missing file does nothing.
		fileEdits.add(() -> activity.getFileStreamPath(name).delete());
	}

	/** Makes the next restart see the save as written minutes earlier. */
	public void later(int minutes) {
		// Calls add up: later(30) followed by later(15) shifts the save by 45 minutes.
		laterMillis += minutes * 60000L;
	}

	/** Closes the activity (it saves on pause), runs the file edits, starts a new one on the same files. */
	public void restart() throws Exception {
		// Pausing writes the save, so the edits below have to come after it or that save would
		// overwrite them.
		controller.pause().stop().destroy();
		// One frame lets anything the teardown posted run before the files are touched.
		frames(1);
		// Edits run in the order they were queued; one that throws stops restart before a new
		// activity is built and leaves the list uncleared.
		for (ThrowingRunnable edit : fileEdits) edit.run();
		fileEdits.clear();
		if (laterMillis != 0) {
			// Only these two files get the time shift, and a missing one is skipped.
			for (String name : new String[] { "savedata_system", "savedata_backup" }) {
				File f = activity.getFileStreamPath(name);
				if (!f.exists()) continue;
				byte[] data = java.nio.file.Files.readAllBytes(f.toPath());
				// Eight bytes at offset 200 hold the saved time; subtracting laterMillis makes it
				// that much older, so later(10) takes off 600000.
				Resources.putValue(Resources.readLong(data, 200, 8) - laterMillis, data, 200, 8);
				java.nio.file.Files.write(f.toPath(), data);
			}
			laterMillis = 0;
		}
		// A fresh controller, so nothing held in the old GActivity carries over and the new one
		// reads everything from the files.
		controller = Robolectric.buildActivity(GActivity.class).setup();
		activity = controller.get();
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	private void collectIntents() {
		Intent i;
		// getNextStartedActivity removes the intent it returns, so each one is recorded only once.
		while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
			intents.add(i.toUri(0)); // the whole intent: data, action, component, extras
		}
	}

	public String status() {
		GameScreen g = game();
		// Reports counters[5] and counters[6] as silver and gold, the way the tests use them.
		return "proc=" + g.curProc + " state=" + state() + " silver=" + g.counters[5] + " gold=" + g.counters[6]
				+ (intents.isEmpty() ? "" : " intents=" + intents);
	}
}
