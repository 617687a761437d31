// Stand-in for the maker's engine: draws the game's virtual screen into the Scene's back buffer.
package jp.co.cymevan.engine.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Coordinates are virtual pixels; a point (x, y) lands at ((x + translation + offset) * scale) of
 * the back buffer. Anchor bits place an image or a string at its point: 1 horizontal centre,
 * 4 right edge (else left), 2 vertical centre, 8 bottom edge (else top; a string's top is its
 * ascent), 16 scale about the anchor point (else the scaled image grows right and down from where
 * the unscaled one would start), 32 plain (no scale, no filtering). State set here (colour,
 * alpha, tint, scale, clip, translation) holds until changed; present() resets it for the next frame.
 */
public class Canvas2 {
	/** Virtual screen size and the origin offset of its visible area. */
	public int width, height, offsetX, offsetY;
	/** Obfuscated mirrors: c = width, g = offsetX, h = offsetY. */
	public int c, g, h;
	/** Back-buffer pixels per virtual pixel. */
	public float scale = 1.0f;
	public final Bitmap buffer;
	private final Canvas cv;
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG), fill = new Paint(Paint.ANTI_ALIAS_FLAG),
			image = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final RectF dst = new RectF();
	private int red, green, blue, alpha = 255;
	private float scaleX = 1, scaleY = 1, zoom = 1, tx, ty;
	private RectF clip;

	public Canvas2(int width, int height) {
		this.width = c = width;
		this.height = height;
		offsetX = g = 0;
		offsetY = h = 0;
		buffer = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
		cv = new Canvas(buffer);
		fill.setStrokeWidth(1);
		setFontSize(24);
	}

	// Every draw runs between begin() and end(): clip, scale and origin apply to it only.
	private void begin() {
		cv.save();
		if (clip != null)
			cv.clipRect(clip);
		cv.scale(scale, scale);
		cv.translate(offsetX + tx, offsetY + ty);
	}

	private void end() {
		cv.restore();
	}

	// ---- images ----

	public void drawImage(Texture t, float x, float y, int anchor) {
		if (t != null)
			draw(t, 0, 0, t.width, t.height, x, y, t.width, t.height, anchor, 0);
	}

	public void drawRegion(Texture t, int sx, int sy, int sw, int sh, float dx, float dy, int anchor) {
		draw(t, sx, sy, sw, sh, dx, dy, sw, sh, anchor, 0);
	}

	public void drawImageScaled(Texture t, float x, float y, float w, float h, int anchor) {
		if (t != null)
			draw(t, 0, 0, t.width, t.height, x, y, w, h, anchor, 0);
	}

	public void drawRegionScaled(Texture t, int sx, int sy, int sw, int sh, float dx, float dy, float dw, float dh,
			int anchor) {
		draw(t, sx, sy, sw, sh, dx, dy, dw, dh, anchor, 0);
	}

	/** Rotated clockwise by degrees about the anchor point. */
	public void drawImageRotated(Texture t, float x, float y, int anchor, int degrees) {
		if (t != null)
			draw(t, 0, 0, t.width, t.height, x, y, t.width, t.height, anchor, degrees);
	}

	// A null texture (an image not loaded) draws nothing.
	private void draw(Texture t, int sx, int sy, int sw, int sh, float x, float y, float w, float h, int anchor,
			int degrees) {
		if (t == null)
			return;
		boolean plain = (anchor & 32) != 0;
		float sw2 = plain ? w : w * scaleX, sh2 = plain ? h : h * scaleY;
		if (!plain) {
			x *= zoom;
			y *= zoom;
		}
		boolean about = (anchor & 16) != 0;
		float left = x - ((anchor & 1) != 0 ? (about ? sw2 : w) / 2 : (anchor & 4) != 0 ? (about ? sw2 : w) : 0);
		float top = y - ((anchor & 2) != 0 ? (about ? sh2 : h) / 2 : (anchor & 8) != 0 ? (about ? sh2 : h) : 0);
		src.set(sx, sy, sx + sw, sy + sh);
		dst.set(left, top, left + sw2, top + sh2);
		image.setAlpha(alpha);
		image.setFilterBitmap(!plain);
		begin();
		if (degrees != 0)
			cv.rotate(degrees, x, y);
		cv.drawBitmap(t.bitmap, src, dst, image);
		end();
	}

	// ---- text ----

	public void setFontSize(int size) {
		text.setTextSize(size);
	}

	public int stringWidth(String s) {
		return s == null ? 0 : (int) Math.ceil(text.measureText(s));
	}

	public void drawString(String s, float x, float y, int anchor) {
		if (s == null || s.isEmpty())
			return;
		Paint.FontMetrics fm = text.getFontMetrics();
		float w = text.measureText(s);
		x -= (anchor & 1) != 0 ? w / 2 : (anchor & 4) != 0 ? w : 0;
		y -= (anchor & 2) != 0 ? (fm.ascent + fm.descent) / 2 : (anchor & 8) != 0 ? fm.descent : fm.ascent;
		text.setColor(argb());
		begin();
		cv.drawText(s, x, y, text);
		end();
	}

	/** Like drawString with spacing extra pixels between characters. */
	public void drawStringSpaced(String s, float x, float y, int anchor, float spacing) {
		text.setLetterSpacing(spacing / text.getTextSize());
		drawString(s, x, y, anchor);
		text.setLetterSpacing(0);
	}

	// ---- colour, alpha, tint, scale ----

	/** Colour for text, fills and lines; alpha is kept. */
	public void setColor(int r, int g, int b) {
		red = clamp(r);
		green = clamp(g);
		blue = clamp(b);
	}

	/** Colour and alpha (the alpha also applies to images, as setAlpha). */
	public void setColor(int r, int g, int b, int a) {
		setColor(r, g, b);
		setAlpha(a);
	}

	/** Alpha for everything drawn after. */
	public void setAlpha(int a) {
		alpha = clamp(a);
	}

	/** 0 red, 1 green, 2 blue, 3 alpha of the current colour. */
	public int getColorComponent(int i) {
		return i == 0 ? red : i == 1 ? green : i == 2 ? blue : alpha;
	}

	/** Multiplies the colour channels of images drawn after. */
	public void setTint(float r, float g, float b) {
		if (r == 1 && g == 1 && b == 1) {
			image.setColorFilter(null);
		} else {
			ColorMatrix m = new ColorMatrix();
			m.setScale(r, g, b, 1);
			image.setColorFilter(new ColorMatrixColorFilter(m));
		}
	}

	public void resetTint() {
		setTint(1, 1, 1);
	}

	/** Image size scale (see the anchor bits); positions are not scaled. */
	public void setScale(float s) {
		setScale(s, s, 1);
	}

	/** Image width and height scales, and zoom: image positions are scaled by it about the translation origin. */
	public void setScale(float sx, float sy, float zoom) {
		scaleX = sx;
		scaleY = sy;
		this.zoom = zoom;
	}

	// ---- clip, origin, fills ----

	public void setClip(float x, float y, float w, float h) {
		float ox = offsetX + tx, oy = offsetY + ty;
		clip = new RectF((x + ox) * scale, (y + oy) * scale, (x + ox + w) * scale, (y + oy + h) * scale);
	}

	public void resetClip() {
		clip = null;
	}

	public void translate(float dx, float dy) {
		tx += dx;
		ty += dy;
	}

	/** Fills the visible screen (within the clip) with the current colour and alpha. */
	public void fillScreen() {
		begin();
		cv.drawColor(argb());
		end();
	}

	public void fillRect(float x, float y, float w, float h) {
		fill.setColor(argb());
		fill.setStyle(Paint.Style.FILL);
		begin();
		cv.drawRect(x, y, x + w, y + h, fill);
		end();
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		fill.setColor(argb());
		fill.setStyle(Paint.Style.STROKE);
		begin();
		cv.drawLine(x1, y1, x2, y2, fill);
		end();
	}

	/** End of frame: the next frame starts unclipped, untranslated, opaque, untinted and unscaled. */
	public void present() {
		clip = null;
		tx = ty = 0;
		alpha = 255;
		resetTint();
		setScale(1);
	}

	/** n points round a circle from angle 0 towards +y, as x, y, z (0) triples. */
	public void computeCirclePoints(float[] out, int n, float cx, float cy, float radius) {
		for (int i = 0; i < n; i++) {
			double a = 2 * Math.PI * i / n;
			out[i * 3] = cx + (float) (radius * Math.cos(a));
			out[i * 3 + 1] = cy + (float) (radius * Math.sin(a));
			out[i * 3 + 2] = 0;
		}
	}

	// ---- captures (copies of the back buffer) ----

	/** The whole back buffer into scene.captures[0]. */
	public Bitmap capture(Scene scene) {
		return capturePart(scene, 0);
	}

	/** The whole back buffer into scene.captures[region]. */
	public Bitmap capturePart(Scene scene, int region) {
		return scene.captures[region] = buffer.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Back-buffer rectangle (virtual pixels from the buffer's corner) into scene.captures[0]; null when it misses the buffer. */
	public Bitmap captureRect(Scene scene, int x, int y, int w, int h) {
		Rect rc = new Rect((int) (x * scale), (int) (y * scale), (int) ((x + w) * scale), (int) ((y + h) * scale));
		Bitmap bm = null;
		if (rc.intersect(0, 0, buffer.getWidth(), buffer.getHeight()))
			bm = Bitmap.createBitmap(buffer, rc.left, rc.top, rc.width(), rc.height());
		return scene.captures[0] = bm;
	}

	// ---- obfuscated names ----

	public void a(Texture t, float x, float y, int anchor) {
		drawImage(t, x, y, anchor);
	}

	public void a(Texture t, float x, float y, float w, float h, int anchor) {
		drawImageScaled(t, x, y, w, h, anchor);
	}

	public void a(String s, float x, float y, int anchor) {
		drawString(s, x, y, anchor);
	}

	public void a(int r, int g, int b) {
		setColor(r, g, b);
	}

	public void b(int r, int g, int b, int a) {
		setColor(r, g, b, a);
	}

	public void a(float r, float g, float b) {
		setTint(r, g, b);
	}

	public void a() {
		resetTint();
	}

	public void a(int a) {
		setAlpha(a);
	}

	public void d(int size) {
		setFontSize(size);
	}

	private int argb() {
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
