// Stand-in for the maker's engine: a list of items laid out in a grid of cells that scrolls by dragging (rows) or by pages; a subclass draws the cells.
package jp.co.cymevan.engine.core;

import java.util.ArrayList;

/**
 * Items hold texts, int values and an enabled flag. Cells are setSize() large, setPadding() apart,
 * and setGrid(rows, columns) of them make the view at setPosition(). Scroll mode 0 scrolls rows
 * vertically and reports taps; mode 1 pages sideways, one column of cells per page, snapping to
 * pages. Scroll positions are kept in pixels times scale.
 */
public abstract class ScrollList {
	public boolean visible, selectable, clipping = true, touching;
	/** Same as visible and selectable. */
	public boolean y, D;
	public float friction = 0.9f, snapSpeed = 32, scale = 1, velocity;
	/** A page flick is a drag released within snapFrames frames. */
	public int snapFrames = 10;
	/** Offset from the nearest page (mode 1) or from the top (mode 0), scaled. */
	public int scrollX;
	/** Vertical lengths: content and view (padding between cells only), scroll bar track, row pitch. */
	public int contentLength, viewLength, barHeight, panelHeight;

	private static class Item {
		String[] texts;
		int[] values;
		boolean enabled = true;
	}

	private final ArrayList<Item> items;
	private final int textCount, valueCount;
	private int x0, y0, cw, ch, rows = 1, cols = 1, padX, padY, style, mode, tail;
	private int clipX, clipY, clipW, clipH, indX, indY, indW, indH;
	private boolean clipSet;
	private float pos, startPos, last;
	private int target = -1, dragFrames, cursor = -1, tapped = -1, drawIndex, startX, startY;
	private boolean moved;

	/** Room for capacity items of textCount texts and valueCount values each. */
	public ScrollList(int capacity, int textCount, int valueCount) {
		items = new ArrayList<>(capacity);
		this.textCount = textCount;
		this.valueCount = valueCount;
	}

	public abstract void drawItem(String[] texts, int[] values, int[] params, int x, int y, int w, int h, boolean pressed);

	public abstract void drawItemOverlay(String[] texts, int[] values, int[] params, int x, int y, int w, int h, boolean pressed);

	public abstract void beginDraw(int x, int y, int w, int h);

	public abstract void endDraw(int x, int y, int w, int h);

	public abstract void drawBack(int x, int y, int w, int h);

	public abstract void drawFront(int x, int y, int w, int h);

	public void setPosition(int x, int y) {
		x0 = x;
		y0 = y;
	}

	/** Size of one cell. */
	public void setSize(int w, int h) {
		cw = w;
		ch = h;
	}

	/** Items lying wholly outside this rectangle are not drawn while clipping is set (default: the view). */
	public void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
		clipSet = true;
	}

	public void setGrid(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	/** The row layout the subclass draws (getListType). */
	public void setStyle(int s) {
		style = s;
	}

	/** Gaps between cells. */
	public void setPadding(int px, int py) {
		padX = px;
		padY = py;
	}

	public void setScrollMode(int m) {
		mode = m;
	}

	/** Extra length after the last row, so it can scroll clear of what covers the view's bottom. */
	public void setScrollOffset(int n) {
		tail = n;
		layout();
	}

	/** The part of a cell (relative to it) that takes taps; the whole cell by default. */
	public void setIndicatorRect(int x, int y, int w, int h) {
		indX = x;
		indY = y;
		indW = w;
		indH = h;
	}

	/** Inserts an item at index at (-1 appends); returns its index. */
	public int addItem(int at, String text) {
		Item it = new Item();
		it.texts = new String[Math.max(1, textCount)];
		it.texts[0] = text;
		it.values = new int[Math.max(1, valueCount)];
		if (at < 0 || at > items.size())
			at = items.size();
		items.add(at, it);
		return at;
	}

	public void setItemValue(int id, int col, int value) {
		items.get(id).values[col] = value;
	}

	public int getItemValue(int id, int col) {
		return items.get(id).values[col];
	}

	public void setItemEnabled(int id, boolean on) {
		items.get(id).enabled = on;
	}

	public boolean isItemEnabled(int id) {
		return items.get(id).enabled;
	}

	public void clearItems() {
		items.clear();
		cursor = tapped = -1;
	}

	/** Lays the items out and goes back to the start. */
	public void build() {
		layout();
		pos = velocity = 0;
		target = cursor = tapped = -1;
		touching = false;
		scrollX = 0;
	}

	public void release() {
		clearItems();
		visible = y = touching = false;
	}

	public int getListType() {
		return style;
	}

	/** Index of the item being drawn. */
	public int getDrawIndex() {
		return drawIndex;
	}

	/** Index of the item under the finger, or -1. */
	public int getCursorIndex() {
		return cursor;
	}

	public int getPage() {
		return Math.min(mode == 1 ? pages() - 1 : Integer.MAX_VALUE, Math.round(pos / pageLength()));
	}

	/** Goes straight to page p (mode 0: a page is the view height). */
	public void setPage(int p) {
		layout();
		pos = clamp(p * pageLength());
		velocity = 0;
		target = -1;
		scrollX = offset();
	}

	/** Moves n pages at once (mode 0: n view heights; 0 refits the position to the items). */
	public void scrollBy(int n) {
		layout();
		pos = clamp(mode == 1 ? (getPage() + n) * pageLength() : pos + n * pageLength());
		velocity = 0;
		target = -1;
		scrollX = offset();
	}

	/**
	 * One frame of input and motion. While active, a touch that starts in the view drags the
	 * items; a release without moving taps the item under the finger (see getTapped); in mode 1
	 * a quick drag turns one page and a slow one snaps to the nearest.
	 */
	public void update(Resources in, boolean active) {
		layout();
		int p = in.pointer, fx = in.x[p], fy = in.y[p];
		float f = (mode == 1 ? fx : fy) * scale;
		if (active && in.isPushed() && fx >= x0 && fy >= y0 && fx < x0 + viewWidth() && fy < y0 + viewLength) {
			touching = true;
			moved = false;
			target = -1;
			velocity = 0;
			startPos = pos;
			last = f;
			startX = fx;
			startY = fy;
			dragFrames = 0;
			cursor = itemAt(fx, fy);
		} else if (touching && active && in.isTouching()) {
			velocity = last - f;
			pos = clamp(pos + velocity);
			last = f;
			dragFrames++;
			if (Math.abs(fx - startX) > 16 || Math.abs(fy - startY) > 16) {
				moved = true;
				cursor = -1;
			}
		} else if (touching) {
			touching = false;
			if (!moved && cursor >= 0 && cursor == itemAt(fx, fy))
				tapped = cursor;
			cursor = -1;
			if (mode == 1) {
				float d = pos - startPos;
				int start = Math.round(startPos / pageLength());
				target = dragFrames <= snapFrames && Math.abs(d) > 16 * scale ? start + (d > 0 ? 1 : -1)
						: Math.round(pos / pageLength());
				target = Math.max(0, Math.min(pages() - 1, target));
			}
		}
		if (!touching)
			step(false);
		scrollX = offset();
	}

	/** update() while the list is shown. */
	public void handleInput(Resources in) {
		update(in, visible || y);
	}

	/** The item tapped since the last call, once, when the list is selectable and it is enabled; else -1. */
	public int getTapped(Resources in) {
		int t = tapped;
		tapped = -1;
		return (selectable || D) && !in.isTouching() && t >= 0 && t < items.size() && items.get(t).enabled ? t : -1;
	}

	/**
	 * Moves the list by its velocity without reading the finger (a velocity set from outside
	 * turns one page in its direction in mode 1). instant ends the move at once.
	 */
	public void autoScroll(boolean instant) {
		layout();
		touching = false;
		step(instant);
		scrollX = offset();
	}

	public void draw() {
		if (!visible && !y)
			return;
		layout();
		int vw = viewWidth();
		beginDraw(x0, y0, vw, viewLength);
		drawBack(x0, y0, vw, viewLength);
		int cx0 = clipSet ? clipX : x0, cy0 = clipSet ? clipY : y0;
		int cx1 = clipSet ? clipX + clipW : x0 + vw, cy1 = clipSet ? clipY + clipH : y0 + viewLength;
		for (int i = 0; i < items.size(); i++) {
			int cx = cellX(i), cy = cellY(i);
			if (clipping && (cx + cw <= cx0 || cx >= cx1 || cy + ch <= cy0 || cy >= cy1))
				continue;
			Item it = items.get(i);
			int[] params = { i };
			boolean pressed = touching && cursor == i;
			drawIndex = i;
			drawItem(it.texts, it.values, params, cx, cy, cw, ch, pressed);
			drawItemOverlay(it.texts, it.values, params, cx, cy, cw, ch, pressed);
		}
		drawFront(x0, y0, vw, viewLength);
		endDraw(x0, y0, vw, viewLength);
	}

	/** Offset of the scroll bar's thumb in its track. */
	public int getBarPosition() {
		int max = contentLength - viewLength;
		return max <= 0 ? 0 : (int) ((barHeight - getBarLength()) * (pos / scale) / max);
	}

	/** Length of the scroll bar's thumb. */
	public int getBarLength() {
		if (contentLength <= viewLength)
			return barHeight;
		return Math.max(24, barHeight * viewLength / contentLength);
	}

	// Lengths that follow from the grid and the items.
	private void layout() {
		viewLength = barHeight = rows * (ch + padY) - padY;
		panelHeight = ch + padY;
		contentLength = mode == 1 ? viewLength
				: Math.max(0, (items.size() + cols - 1) / cols * (ch + padY) - padY + tail);
	}

	private int viewWidth() {
		return cols * (cw + padX) - padX;
	}

	private float pageLength() {
		return Math.max(1, mode == 1 ? cols * (cw + padX) : viewLength) * scale;
	}

	private int pages() {
		return Math.max(1, ((items.size() + rows - 1) / rows + cols - 1) / cols);
	}

	private float clamp(float p) {
		float max = mode == 1 ? (pages() - 1) * pageLength() : Math.max(0, contentLength - viewLength) * scale;
		return Math.max(0, Math.min(max, p));
	}

	private int offset() {
		return Math.round(mode == 1 ? pos - getPage() * pageLength() : pos);
	}

	// Mode 0: inertia. Mode 1: head for the target page (or the next one in the velocity's
	// direction) at the velocity, slowed by friction down to snapSpeed.
	private void step(boolean instant) {
		if (mode != 1) {
			float p = clamp(pos + velocity);
			velocity = instant || p != pos + velocity || Math.abs(velocity * friction) < 0.5f ? 0 : velocity * friction;
			pos = p;
			return;
		}
		if (target < 0 && velocity != 0)
			target = Math.max(0, Math.min(pages() - 1, Math.round(pos / pageLength()) + (velocity > 0 ? 1 : -1)));
		if (target < 0)
			return;
		float d = target * pageLength() - pos, v = Math.max(Math.abs(velocity), snapSpeed);
		if (instant || Math.abs(d) <= v) {
			pos = target * pageLength();
			velocity = 0;
			target = -1;
		} else {
			pos += Math.signum(d) * v;
			velocity = Math.signum(d) * Math.max(v * friction, snapSpeed);
		}
	}

	private int cellX(int i) {
		return x0 + (mode == 1 ? i / rows : i % cols) * (cw + padX) - (mode == 1 ? (int) (pos / scale) : 0);
	}

	private int cellY(int i) {
		return y0 + (mode == 1 ? i % rows : i / cols) * (ch + padY) - (mode == 1 ? 0 : (int) (pos / scale));
	}

	// The item whose tap area holds (px, py), inside the view; -1 if none.
	private int itemAt(int px, int py) {
		if (px < x0 || py < y0 || px >= x0 + viewWidth() || py >= y0 + viewLength)
			return -1;
		for (int i = 0; i < items.size(); i++) {
			int cx = cellX(i) + indX, cy = cellY(i) + indY;
			if (px >= cx && py >= cy && px < cx + (indW > 0 ? indW : cw) && py < cy + (indH > 0 ? indH : ch))
				return i;
		}
		return -1;
	}

	// Short names kept by the game's older code.
	public void a(int x, int y) {
		setPosition(x, y);
	}

	public void b(int w, int h) {
		setSize(w, h);
	}

	public void d(int rows, int cols) {
		setGrid(rows, cols);
	}

	public void b(int s) {
		setStyle(s);
	}

	public void c(int px, int py) {
		setPadding(px, py);
	}

	public void a(int m) {
		setScrollMode(m);
	}

	public int a(int at, String text) {
		return addItem(at, text);
	}

	public void b(int id, int col, int value) {
		setItemValue(id, col, value);
	}

	public void d() {
		build();
	}

	public void f(int p) {
		setPage(p);
	}

	public void h(int n) {
		setScrollOffset(n);
	}

	public void a(Resources in) {
		handleInput(in);
	}

	public int b(Resources in) {
		return getTapped(in);
	}

	public int e(int id, int col) {
		return getItemValue(id, col);
	}

	public void h() {
		draw();
	}
}
