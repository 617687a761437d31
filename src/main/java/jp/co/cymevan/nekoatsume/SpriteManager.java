/*
 * Holds up to 40 buttons in parallel arrays indexed by id. Each frame the game calls
 * pollSelection, which turns the input's push, hold and release into at most one selected action,
 * and then calls draw; selectedId and getParam tell which button was selected. Groups stack:
 * setGroup raises both the group for new buttons and the cursor, takesInput ignores groups below
 * the cursor, and removeGroup or setCursor take a layer away again.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Texture;

/**
 * The screen's buttons, by id. A button is a rectangle (or a polygon, addPolygonButton) with a normal and
 * a pressed image, an action and a parameter. Buttons belong to the group current when they were
 * added; the cursor is the lowest group that takes input, so a menu or dialog opened with
 * setGroup() takes the taps until the cursor is set back.
 */
public class SpriteManager {
	/**
	 * Ids must stay below MAX, because the arrays are fixed and an id of 40 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX = 40;
	// Frames a press is held before it counts as a long press, unless setLongPressFrames says
	// otherwise (one second at the game's 40 fps).
	private static final int LONG_PRESS = 40;

	private final GameScreen game;
	/**
	 * used marks live ids. Removal clears only this flag, so the other arrays keep old values
	 * until the id is added again.
	 */
	private final boolean[] used = new boolean[MAX];
	public boolean[] enabled = new boolean[MAX], hidden = new boolean[MAX], repeat = new boolean[MAX];
	public int[] posX = new int[MAX], posY = new int[MAX], widths = new int[MAX], heights = new int[MAX];
	public int[] actions = new int[MAX];
	/** Same arrays as posX, posY, widths and heights. */
	public int[] e = posX, f = posY, g = widths, h = heights;
	private final int[] params = new int[MAX], groups = new int[MAX], offX = new int[MAX], offY = new int[MAX];
	private final int[] longFrames = new int[MAX];
	private final Texture[] images = new Texture[MAX], pressedImages = new Texture[MAX], disabledImages = new Texture[MAX];
	private final String[] labels = new String[MAX];
	/**
	 * A polygon hit area per button, or null for a rectangle.
	 */
	private final int[][][] shapes = new int[MAX][][];
	// Buttons drawn this frame by draw(g).
	private final boolean[] drawn = new boolean[MAX];

	/** Id of the last selected button, and whether a long press selected it. */
	public int selectedId = -1;
	public boolean longPressed;
	/** Input is taken while active (the game sets it every frame); nothing is drawn unless visible. */
	public boolean active, visible;
	private int group, cursor;
	// The button under the finger since the push, the frames it has been held, and where the push was.
	private int pressed = -1, held, downX, downY;

	public SpriteManager(GameScreen game) {
		this.game = game;
	}

	/**
	 * A button drawn with images img / imgPressed of game.images (1000: none, an invisible hit
	 * area), disabledImg when disabled (-1: the normal image, half transparent) and an optional
	 * label.
	 */
	public void addButton(int id, int img, int imgPressed, int disabledImg, String label, int x, int y, int w, int h,
			int action, int param) {
		addImageButton(id, image(img), image(imgPressed), image(disabledImg), label, x, y, w, h, true, action, param);
	}

	public void addImageButton(int id, Texture img, Texture imgPressed, Texture disabledImg, String label, int x, int y,
			int w, int h, boolean on, int action, int param) {
		// Every per-button field is reset, so adding an existing id again replaces the old button
		// completely, including its offset, repeat flag, long-press time and shape.
		used[id] = true;
		images[id] = img;
		pressedImages[id] = imgPressed;
		disabledImages[id] = disabledImg;
		labels[id] = label;
		posX[id] = x;
		posY[id] = y;
		widths[id] = w;
		heights[id] = h;
		actions[id] = action;
		params[id] = param;
		enabled[id] = on;
		hidden[id] = repeat[id] = false;
		// The button joins the current group, which may differ from the cursor after setCursor.
		groups[id] = group;
		offX[id] = offY[id] = 0;
		longFrames[id] = LONG_PRESS;
		shapes[id] = null;
	}

	/** An invisible button whose hit area is the polygon points moved by (x, y). */
	public void addPolygonButton(int id, int[][] points, int x, int y, int action, int param) {
		// The polygon's bounding box is stored as the rectangle, so hit() can compare areas.
		// Points (0,0), (10,0) and (5,8) at (100,50) give a box from 100 to 110 and 50 to 58, 10
		// by 8.
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
		int[][] poly = new int[points.length][];
		for (int i = 0; i < points.length; i++) {
			// Points are copied into new arrays with the offset applied, so the caller's array is
			// left as it was.
			poly[i] = new int[] { points[i][0] + x, points[i][1] + y };
			x0 = Math.min(x0, poly[i][0]);
			y0 = Math.min(y0, poly[i][1]);
			x1 = Math.max(x1, poly[i][0]);
			y1 = Math.max(y1, poly[i][1]);
		}
		addImageButton(id, null, null, null, null, x0, y0, x1 - x0, y1 - y0, true, action, param);
		shapes[id] = poly;
	}

	private Texture image(int index) {
		// Any index outside game.images gives null instead of throwing.
		return index < 0 || index >= game.images.length ? null : game.images[index];
	}

	/** Buttons added from now on belong to group g, and only groups from g up take input. */
	public void setGroup(int g) {
		// The cursor moves with the group, so lower groups stop taking taps at once.
		group = cursor = g;
	}

	public int getCursor() {
		return cursor;
	}

	/** Makes groups from c up take input. */
	public void setCursor(int c) {
		cursor = c;
	}

	/** Removes the buttons of group g. */
	public void removeGroup(int g) {
		for (int id = 0; id < MAX; id++)
			if (groups[id] == g)
				removeButton(id);
	}

	public void removeButton(int id) {
		used[id] = false;
		// Clearing pressed stops a press held on a removed button from selecting it on release.
		if (pressed == id)
			pressed = -1;
	}

	/** Removes every button from id up. */
	public void removeFrom(int id) {
		for (; id < MAX; id++)
			removeButton(id);
	}

	/** Removes every button and goes back to group 0. */
	public void clear() {
		removeFrom(0);
		group = cursor = 0;
	}

	public void enableButton(int id) {
		enabled[id] = true;
	}

	public void disableButton(int id) {
		enabled[id] = false;
	}

	/** Moves a button by (dx, dy) from its place, for drawing and for taps. */
	public void setOffset(int id, int dx, int dy) {
		offX[id] = dx;
		offY[id] = dy;
	}

	/** Sets how many frames a press on the button is held before it counts as a long press. */
	public void setLongPressFrames(int id, int frames) {
		longFrames[id] = frames;
	}

	/** Parameter of the last selected button, or def when none has been selected. */
	public int getParam(int def) {
		// Polling never resets selectedId, and clear() does not either, so after the first
		// selection this keeps returning the last selected button's param in later frames.
		return selectedId < 0 ? def : params[selectedId];
	}

	/**
	 * Once a frame: the action of the button selected this frame, else -1. A button is selected
	 * when the finger is lifted on it without having moved away, or when it has been held for
	 * its long-press time (longPressed). A repeat button is selected on the push and then
	 * every 4 frames from the 12th while held.
	 */
	public int pollSelection() {
		Resources in = game.input;
		// A press in progress is dropped while input is off, so a hold does not carry over once
		// the manager takes input again.
		if (!active || !visible) {
			pressed = -1;
			return -1;
		}
		int p = in.pointer, x = in.x[p], y = in.y[p];
		// A push always starts a new press and replaces any old one, even when it lands on no
		// button (pressed -1).
		if (in.isPushed()) {
			pressed = hit(x, y);
			held = 0;
			downX = x;
			downY = y;
			// Repeat buttons fire on the push itself; their later repeats come from the held
			// branch.
			if (pressed >= 0 && repeat[pressed])
				return select(pressed, false);
		} else if (pressed >= 0 && in.isTouching()) {
			int id = pressed;
			// held is 1 on the first frame after the push. A repeat button therefore fires again
			// on frames 12, 16, 20 and so on, and a long press with the default 40 fires on frame
			// 40; a longFrames of 0 or less can never be reached.
			held++;
			// A normal press is cancelled for good once the finger leaves the button or moves more
			// than 16 px from the push on either axis, even if it comes back. A repeat press
			// survives moving, but not the button losing input.
			if (!takesInput(id) || (!repeat[id] && (!inside(id, x, y) || Math.abs(x - downX) > 16
					|| Math.abs(y - downY) > 16)))
				pressed = -1;
			else if (repeat[id] && held >= 12 && held % 4 == 0)
				return select(id, false);
			else if (!repeat[id] && held == longFrames[id]) {
				// Cleared before selecting, so the release that follows a long press does not
				// select the button a second time.
				pressed = -1;
				return select(id, true);
			}
		} else if (pressed >= 0) {
			int id = pressed;
			pressed = -1;
			// Repeat buttons never fire on release, since they have already fired on the push and
			// while held.
			if (!repeat[id] && takesInput(id) && inside(id, x, y))
				return select(id, false);
		}
		return -1;
	}

	private int select(int id, boolean longPress) {
		selectedId = id;
		longPressed = longPress;
		return actions[id];
	}

	private boolean takesInput(int id) {
		return used[id] && enabled[id] && !hidden[id] && groups[id] >= cursor;
	}

	// The topmost button taking input under (x, y): the highest group, then one drawn with an image
	// or label over an invisible hit area (the screen draws what lies under those before the
	// buttons), then the smaller one (the camera's screen-wide hit area lies under its mode
	// buttons), then the highest id.
	private int hit(int x, int y) {
		int best = -1;
		// An invisible screen-wide area and a 100 by 100 image button in group 0 have layers 0 and
		// 1, so the image button wins. Between equal layers, <= lets the smaller or later-id
		// button win.
		for (int id = 0; id < MAX; id++)
			if (takesInput(id) && inside(id, x, y) && (best < 0 || layer(id) > layer(best) || layer(id) == layer(best)
					&& widths[id] * heights[id] <= widths[best] * heights[best]))
				best = id;
		return best;
	}

	private int layer(int id) {
		// The group counts double, so a button in a higher group always outranks one in a lower
		// group: group 2 with an image gives 5, invisible in group 2 gives 4, and group 1 with an
		// image gives only 3.
		return groups[id] * 2 + (images[id] != null || labels[id] != null ? 1 : 0);
	}

	private boolean inside(int id, int x, int y) {
		// Offsets move the hit area with the drawn button, so the tap is shifted back before the
		// test.
		x -= offX[id];
		y -= offY[id];
		int[][] poly = shapes[id];
		// Rectangles include their left and top edges and exclude their right and bottom edges, so
		// a button 100 wide at x 20 takes x from 20 to 119.
		if (poly == null)
			return x >= posX[id] && y >= posY[id] && x < posX[id] + widths[id] && y < posY[id] + heights[id];
		boolean in = false;
		// Even-odd ray casting: each edge that crosses the horizontal line through y to the right
		// of x toggles in, and the strict > on y counts a vertex shared by two edges only once.
		// The float division keeps the crossing point from being truncated.
		for (int i = 0, j = poly.length - 1; i < poly.length; j = i++)
			if ((poly[i][1] > y) != (poly[j][1] > y)
					&& x < (poly[j][0] - poly[i][0]) * (y - poly[i][1]) / (float) (poly[j][1] - poly[i][1]) + poly[i][0])
				in = !in;
		return in;
	}

	/**
	 * Draws, once a frame, the buttons of the groups that take input: all of them unless a menu or
	 * dialog is open, whose lower groups the screen draws itself (draw(g)) under its dimming. A
	 * group the screen already drew this frame (under its overlays) is not drawn again.
	 */
	public void draw() {
		for (int id = 0; id < MAX; id++)
			if (groups[id] >= cursor && !drawn[id])
				drawButton(id);
		// The marks are cleared here, so draw(g) must come before draw() in the same frame for its
		// buttons to be skipped.
		java.util.Arrays.fill(drawn, false);
	}

	/** Draws the buttons of group g. */
	public void draw(int g) {
		// This draws group g even when it lies below the cursor, so lower layers stay visible
		// while they take no taps.
		for (int id = 0; id < MAX; id++)
			if (groups[id] == g) {
				drawButton(id);
				drawn[id] = true;
			}
	}

	// The pressed image while held, the disabled image (or the normal one half transparent) when
	// disabled, nothing when hidden.
	private void drawButton(int id) {
		if (!visible || !used[id] || hidden[id])
			return;
		Canvas2 canvas = game.canvas;
		// The pressed image shows only while the finger is down on this press; without a pressed
		// image the normal one is used.
		Texture t = pressed == id && game.input.isTouching() && pressedImages[id] != null ? pressedImages[id] : images[id];
		boolean dim = !enabled[id] && disabledImages[id] == null;
		// A disabled image overrides the pressed one as well.
		if (!enabled[id] && disabledImages[id] != null)
			t = disabledImages[id];
		int x = posX[id] + offX[id], y = posY[id] + offY[id];
		if (dim)
			canvas.setAlpha(128);
		if (t != null)
			canvas.drawImage(t, x, y, 0);
		if (labels[id] != null) {
			canvas.setFontSize(24);
			canvas.setColor(0, 0, 0);
			canvas.drawString(labels[id], x + widths[id] / 2, y + heights[id] / 2, 3);
		}
		// Alpha is restored only on the path that lowered it.
		if (dim)
			canvas.setAlpha(255);
	}

	// Short names kept by the game's older code.
	public void h(int g) {
		draw(g);
	}

	public void b() {
		clear();
	}

	public void a(int id, int img, int imgPressed, int disabledImg, String label, int x, int y, int w, int h,
			int action, int param) {
		addButton(id, img, imgPressed, disabledImg, label, x, y, w, h, action, param);
	}
}
