// Stand-in for the maker's engine: the game's `input`: assets, save files, touch and key input, byte and string helpers.
package jp.co.cymevan.engine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Touch and key events arrive between frames (touch(), keyEvent()); latch() copies them into the
 * public state once a frame, before prepare(), so a query answers the same all frame. Pointer
 * arrays are indexed by pointer id (0 to 3); positions are virtual pixels.
 */
public class Resources {
	public static final int POINTERS = 4;
	/** getKeyState() bit of the back key. */
	public static final int KEY_BACK = 0x1000000;
	// A tap is released within TAP_MILLIS of going down and never moved more than TAP_SLOP from its start.
	private static final int TAP_SLOP = 30, TAP_MILLIS = 600;

	private final Context context;
	private final String[] archives = new String[4];
	private boolean debug;

	/** Latched touch state per pointer: position, position at the previous frame, where and when (System.currentTimeMillis) it went down. */
	public int[] x = new int[POINTERS], y = new int[POINTERS], prevX = new int[POINTERS], prevY = new int[POINTERS],
			startX = new int[POINTERS], startY = new int[POINTERS];
	public long[] downTime = new long[POINTERS];
	/** The pointer the queries' positions refer to: the most recent one down (or the last one up). */
	public int pointer;
	/** While false every touch query answers false; latch() sets it again each frame. */
	public boolean enabled = true;
	private final boolean[] down = new boolean[POINTERS], pushed = new boolean[POINTERS],
			released = new boolean[POINTERS], tapped = new boolean[POINTERS];
	private final long[] held = new long[POINTERS];
	// Raw state, changed by events: the same per pointer, plus what happened since the last latch.
	private final boolean[] rawDown = new boolean[POINTERS], rawPushed = new boolean[POINTERS],
			rawReleased = new boolean[POINTERS], rawTapped = new boolean[POINTERS];
	private final int[] rawX = new int[POINTERS], rawY = new int[POINTERS], rawStartX = new int[POINTERS],
			rawStartY = new int[POINTERS], rawMoved = new int[POINTERS];
	private final long[] rawWall = new long[POINTERS], rawAt = new long[POINTERS], rawHeld = new long[POINTERS];
	private int rawPointer;
	private int keysHeld, keysPressed, keyState;

	public Resources(Context context) {
		this.context = context;
	}

	/** When on, missing assets and file errors are logged. */
	public void setDebug(boolean on) {
		debug = on;
	}

	// ---- assets ----

	/** An archive is the assets folder name, holding numbered files (0.png, 3.txt ...). */
	public void openArchive(int slot, String name) {
		archives[slot] = name;
	}

	public void closeArchive(int slot) {
		archives[slot] = null;
	}

	/** archive/index.png of the archive open in slot, or null. */
	public Texture loadTexture(int slot, int index) {
		return archives[slot] == null ? null : loadTexture(archives[slot] + "/" + index);
	}

	/** assets/name.png, or null. */
	public Texture loadTexture(String name) {
		byte[] data = readAsset(name + ".png");
		return data == null ? null : createTexture(data, 0, data.length);
	}

	/** Animation data from archive/index.txt of the archive open in slot, or null. */
	public AnimationData loadAnimation(int slot, int index) {
		String text = archives[slot] == null ? null : readText(archives[slot] + "/" + index + ".txt");
		if (text == null)
			return null;
		AnimationData d = new AnimationData(this);
		d.parse(text);
		return d;
	}

	/** The UTF-8 text of assets/path, or null. */
	public String readText(String path) {
		byte[] data = readAsset(path);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	private byte[] readAsset(String path) {
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			if (debug)
				Log.w("Resources", "no asset " + path);
			return null;
		}
	}

	/** Decodes an encoded image (PNG, JPEG ...); null when it is not one. */
	public Texture createTexture(byte[] data, int off, int len) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bm = BitmapFactory.decodeByteArray(data, off, len, o);
		return bm == null ? null : new Texture(bm);
	}

	/** A texture of a copy of bm (the caller keeps and frees bm). */
	public Texture createTexture(Bitmap bm) {
		return bm == null ? null : new Texture(bm.copy(Bitmap.Config.ARGB_8888, false));
	}

	public void releaseTexture(Texture t) {
		if (t != null)
			t.bitmap.recycle();
	}

	// ---- app-private files ----

	/** Reads the file into buf (at most buf.length bytes); clear zero-fills buf first. False when it cannot be read. */
	public boolean loadFile(String name, byte[] buf, boolean clear) {
		if (clear)
			Arrays.fill(buf, (byte) 0);
		try (InputStream in = context.openFileInput(name)) {
			for (int n = 0, r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0;)
				n += r;
			return true;
		} catch (IOException e) {
			if (debug)
				Log.w("Resources", "cannot read " + name, e);
			return false;
		}
	}

	public boolean writeFile(String name, byte[] data) {
		try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			if (debug)
				Log.w("Resources", "cannot write " + name, e);
			return false;
		}
	}

	// ---- touch events (from Scene) and the frame latch ----

	/** A pointer event: action is MotionEvent.ACTION_DOWN, ACTION_UP, ACTION_MOVE or ACTION_CANCEL (an end that is no tap); time is the event time. */
	public void touch(int id, int action, int px, int py, long time) {
		if (id < 0 || id >= POINTERS)
			return;
		rawX[id] = px;
		rawY[id] = py;
		if (action == MotionEvent.ACTION_DOWN) {
			rawDown[id] = rawPushed[id] = true;
			rawStartX[id] = px;
			rawStartY[id] = py;
			rawMoved[id] = 0;
			rawWall[id] = System.currentTimeMillis();
			rawAt[id] = time;
			rawPointer = id;
			return;
		}
		if (!rawDown[id])
			return;
		rawMoved[id] = Math.max(rawMoved[id], Math.max(Math.abs(px - rawStartX[id]), Math.abs(py - rawStartY[id])));
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			rawDown[id] = false;
			rawReleased[id] = true;
			rawHeld[id] = time - rawAt[id];
			rawTapped[id] = action == MotionEvent.ACTION_UP && rawMoved[id] <= TAP_SLOP && rawHeld[id] <= TAP_MILLIS;
		}
	}

	/** Forgets every touch, as when the app comes back after a stop. */
	public void reset() {
		Arrays.fill(rawDown, false);
		Arrays.fill(rawPushed, false);
		Arrays.fill(rawReleased, false);
		Arrays.fill(rawTapped, false);
		keysHeld = keysPressed = 0;
	}

	/** Once a frame: takes the events since the last latch as this frame's touch state. */
	public void latch() {
		enabled = true;
		for (int p = 0; p < POINTERS; p++) {
			pushed[p] = rawPushed[p];
			released[p] = rawReleased[p];
			tapped[p] = rawTapped[p];
			down[p] = rawDown[p];
			held[p] = rawHeld[p];
			rawPushed[p] = rawReleased[p] = rawTapped[p] = false;
			startX[p] = rawStartX[p];
			startY[p] = rawStartY[p];
			downTime[p] = rawWall[p];
			prevX[p] = pushed[p] ? rawX[p] : x[p];
			prevY[p] = pushed[p] ? rawY[p] : y[p];
			x[p] = rawX[p];
			y[p] = rawY[p];
		}
		pointer = rawPointer;
		for (int p = 0; p < POINTERS && !down[pointer]; p++)
			if (down[p])
				pointer = p;
	}

	// ---- touch queries (this frame's latched state) ----

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	/** A finger is down. */
	public boolean isTouching() {
		return any(down);
	}

	/** A touch began this frame. */
	public boolean isPushed() {
		return any(pushed);
	}

	/** A touch ended this frame. */
	public boolean isReleased() {
		return any(released);
	}

	/** A touch ended this frame soon after it began and having barely moved. */
	public boolean isTapped() {
		return any(tapped);
	}

	/** As isTapped, released inside the rectangle. */
	public boolean isTappedIn(int rx, int ry, int w, int h) {
		for (int p = 0; p < POINTERS; p++)
			if (enabled && tapped[p] && inside(x[p], y[p], rx, ry, w, h))
				return true;
		return false;
	}

	/** A finger is down inside the rectangle. */
	public boolean isHeldIn(int rx, int ry, int w, int h) {
		for (int p = 0; p < POINTERS; p++)
			if (isPointerIn(p, rx, ry, w, h))
				return true;
		return false;
	}

	/** Pointer p is down inside the rectangle. */
	public boolean isPointerIn(int p, int rx, int ry, int w, int h) {
		return enabled && p >= 0 && p < POINTERS && down[p] && inside(x[p], y[p], rx, ry, w, h);
	}

	/** A finger that went down inside the rectangle is still down (wherever it is now). */
	public boolean isDraggingIn(int rx, int ry, int w, int h) {
		for (int p = 0; p < POINTERS; p++)
			if (enabled && down[p] && inside(startX[p], startY[p], rx, ry, w, h))
				return true;
		return false;
	}

	/** A touch ended this frame within maxMillis of its start, having moved by a dx and dy within the ranges. */
	public boolean isFlicked(int minDx, int maxDx, int minDy, int maxDy, int maxMillis) {
		for (int p = 0; p < POINTERS; p++) {
			int dx = x[p] - startX[p], dy = y[p] - startY[p];
			if (enabled && released[p] && held[p] <= maxMillis && dx >= minDx && dx <= maxDx && dy >= minDy
					&& dy <= maxDy)
				return true;
		}
		return false;
	}

	public boolean intersects(Rect a, Rect b) {
		return Rect.intersects(a, b);
	}

	/** Triangle wave: 0 up to n and back down over 2n ticks. */
	public int pingPong(int tick, int n) {
		if (n <= 0)
			return 0;
		int t = Math.floorMod(tick, 2 * n);
		return t <= n ? t : 2 * n - t;
	}

	private boolean any(boolean[] state) {
		if (enabled)
			for (boolean s : state)
				if (s)
					return true;
		return false;
	}

	private static boolean inside(int px, int py, int rx, int ry, int w, int h) {
		return px >= rx && px < rx + w && py >= ry && py < ry + h;
	}

	// ---- keys ----

	/** A key went down or up (from BaseActivity). */
	public void keyEvent(int keyCode, boolean isDown) {
		int bit = keyCode == KeyEvent.KEYCODE_BACK ? KEY_BACK : 0;
		if (isDown) {
			keysHeld |= bit;
			keysPressed |= bit;
		} else {
			keysHeld &= ~bit;
		}
	}

	/** Once a frame: the keys held now or pressed since the last call become the key state. */
	public void updateKeys() {
		keyState = keysHeld | keysPressed;
		keysPressed = 0;
	}

	public int getKeyState() {
		return keyState;
	}

	// ---- byte and string helpers (big-endian; values shorter than 4/8 bytes read unsigned) ----

	public static int readInt(byte[] buf, int off, int len) {
		return (int) readLong(buf, off, len);
	}

	/** Big-endian and signed: the first byte carries the sign, so a stored -1 reads back as -1. */
	public static long readLong(byte[] buf, int off, int len) {
		long v = buf[off];
		for (int i = 1; i < len; i++)
			v = v << 8 | (buf[off + i] & 0xff);
		return v;
	}

	public static void putValue(int value, byte[] buf, int off, int len) {
		putValue((long) value, buf, off, len);
	}

	public static void putValue(long value, byte[] buf, int off, int len) {
		for (int i = len - 1; i >= 0; i--, value >>= 8)
			buf[off + i] = (byte) value;
	}

	/** UTF-8 text up to a 0 byte or maxLen bytes; "" when empty. */
	public static String readString(byte[] buf, int off, int maxLen) {
		int n = 0;
		while (n < maxLen && off + n < buf.length && buf[off + n] != 0)
			n++;
		return new String(buf, off, n, StandardCharsets.UTF_8);
	}

	/** s as UTF-8 then a 0 byte, at most 50 bytes in all (whole characters); null writes the 0 only. */
	public static void putString(String s, byte[] buf, int off) {
		int n = 0;
		if (s != null) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			n = Math.min(b.length, Math.min(49, buf.length - off - 1));
			while (n > 0 && n < b.length && (b[n] & 0xc0) == 0x80)
				n--;
			System.arraycopy(b, 0, buf, off, n);
		}
		buf[off + n] = 0;
	}

	/** Splits text on "%r" into out; entries past the last line become "". Returns the number of lines kept. */
	public static int splitLines(String text, String[] out) {
		String[] parts = text.split("%r", -1);
		for (int i = 0; i < out.length; i++)
			out[i] = i < parts.length ? parts[i] : "";
		return Math.min(parts.length, out.length);
	}

	/** Replaces every from in s by to (literally). */
	public static String replace(String s, String from, String to) {
		return s.replace(from, to);
	}
}
