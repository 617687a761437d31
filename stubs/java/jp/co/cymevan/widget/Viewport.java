// Stand-in for the maker's widget: a rectangle whose content scrolls by dragging, with inertia and a scroll bar.
package jp.co.cymevan.widget;

import jp.co.cymevan.engine.core.Resources;

/**
 * A drag that starts in the rectangle scrolls the content with the finger and keeps going when
 * let go, slowed by friction each frame. A touch in the bar's area (setBarBounds) or in the scroll
 * area (setScrollArea) moves the view straight to the matching place, vertically or sideways.
 */
public class Viewport {
	private final Resources in;
	private final float friction;
	private int vx, vy, vw, vh, cw, ch, barW, ax, ay, aw, ah;
	/** Scroll offsets, 0 to content size minus view size. */
	public float x, scrollY;
	/** Scroll bar: track position and length, thumb offset in the track and thumb length. */
	public int barX, barY, barLength, thumbPos, thumbSize;
	// 0 none, 1 dragging the content, 2 the bar, 3 the scroll area.
	private int drag;
	private float lastX, lastY, velX, velY;

	public Viewport(Resources in, int x, int y, int w, int h, int contentW, int contentH, float friction) {
		this.in = in;
		this.friction = friction;
		setBounds(x, y, w, h, contentW, contentH);
		setBarBounds(x + w, y, 0, h);
	}

	public void setBounds(int x, int y, int w, int h, int contentW, int contentH) {
		vx = x;
		vy = y;
		vw = w;
		vh = h;
		cw = contentW;
		ch = contentH;
		clampAndBar();
	}

	public void setBarBounds(int x, int y, int w, int h) {
		barX = x;
		barY = y;
		barW = w;
		barLength = h;
		clampAndBar();
	}

	public void setScrollArea(int x, int y, int w, int h) {
		ax = x;
		ay = y;
		aw = w;
		ah = h;
	}

	public void update() {
		int p = in.pointer, fx = in.x[p], fy = in.y[p];
		if (in.isPushed()) {
			drag = inside(fx, fy, barX, barY, barW, barLength) ? 2 : inside(fx, fy, ax, ay, aw, ah) ? 3
					: inside(fx, fy, vx, vy, vw, vh) ? 1 : 0;
			if (drag != 0)
				velX = velY = 0;
			lastX = fx;
			lastY = fy;
		} else if (!in.isTouching()) {
			drag = 0;
		}
		switch (drag) {
		case 0:
			x += velX;
			scrollY += velY;
			velX = Math.abs(velX) < 0.5f ? 0 : velX * friction;
			velY = Math.abs(velY) < 0.5f ? 0 : velY * friction;
			break;
		case 1:
			velX = lastX - fx;
			velY = lastY - fy;
			x += velX;
			scrollY += velY;
			lastX = fx;
			lastY = fy;
			break;
		case 2:
			if (barLength > thumbSize)
				scrollY = (fy - barY - thumbSize / 2f) * (ch - vh) / (barLength - thumbSize);
			break;
		case 3:
			x = (float) (fx - ax) * (cw - vw) / Math.max(1, aw);
			break;
		}
		clampAndBar();
	}

	private static boolean inside(int px, int py, int x, int y, int w, int h) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	// Keeps the offsets in range (stopping the inertia at an edge) and the bar current.
	private void clampAndBar() {
		float mx = Math.max(0, cw - vw), my = Math.max(0, ch - vh);
		if (x < 0 || x > mx)
			velX = 0;
		if (scrollY < 0 || scrollY > my)
			velY = 0;
		x = Math.max(0, Math.min(mx, x));
		scrollY = Math.max(0, Math.min(my, scrollY));
		thumbSize = ch <= vh ? barLength : Math.max(24, barLength * vh / ch);
		thumbPos = my == 0 ? 0 : (int) ((barLength - thumbSize) * scrollY / my);
	}
}
