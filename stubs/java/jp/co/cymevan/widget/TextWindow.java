// Stand-in for the maker's widget: a message window that reveals a message character by character, a page of lines at a time.
package jp.co.cymevan.widget;

import java.util.ArrayList;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.SoundPlayer;

/**
 * setMessage() wraps the text ("%r" or a newline breaks a line) to the window's width at
 * fontSize; step() reveals it. The owner draws the window from name, lines, page and shown, with
 * the colours in colors, lineHeight apart from lineOffset down.
 */
public class TextWindow {
	protected final Canvas2 canvas;
	public int lineOffset, lineHeight, fontSize;
	/** The owner's script object. */
	public Object script;
	/** Palette of ARGB colours. */
	public int[] colors = new int[16];
	public String name;
	/** Wrapped lines of the message; the page starting at line page, maxLines long, has shown characters showing. */
	public final ArrayList<String> lines = new ArrayList<>();
	public int page, shown, maxLines, x, y, width;
	/** A message is open until its last page is passed. */
	public boolean open;

	/** A window of maxLines lines at x, y, width wide; the sound player is not used here. */
	public TextWindow(Canvas2 canvas, SoundPlayer sound, int maxLines, int x, int y, int width, int fontSize) {
		this.canvas = canvas;
		this.maxLines = maxLines;
		this.fontSize = fontSize;
		lineHeight = fontSize;
		setArea(x, y, width);
	}

	public void setColor(int index, int argb) {
		colors[index] = argb;
	}

	public void setArea(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public void setMessage(String name, String text) {
		this.name = name;
		lines.clear();
		canvas.setFontSize(fontSize);
		for (String part : text.replace("%r", "\n").split("\n", -1)) {
			int start = 0;
			for (int end = 1; end <= part.length(); end++) {
				if (end - start > 1 && canvas.stringWidth(part.substring(start, end)) > width) {
					lines.add(part.substring(start, end - 1));
					start = end - 1;
				}
			}
			lines.add(part.substring(start));
		}
		page = shown = 0;
		open = true;
	}

	/**
	 * One step: without skip, one more character of the page; with skip, the rest of the page,
	 * or the next page once the page is all shown, closing after the last. True while open.
	 */
	public boolean step(boolean skip) {
		if (!open)
			return false;
		int n = pageLength();
		if (shown < n)
			shown = skip ? n : shown + 1;
		else if (skip) {
			page += maxLines;
			shown = 0;
			open = page < lines.size();
		}
		return open;
	}

	/** Reveals m characters, or skips when ready (the reader's push). */
	public void update(int m, boolean ready) {
		if (ready)
			step(true);
		else
			for (int i = 0; i < m; i++)
				step(false);
	}

	/** After a pause the page is shown whole rather than typed again. */
	public void resume() {
		if (open)
			shown = pageLength();
	}

	private int pageLength() {
		int n = 0;
		for (int i = page; i < Math.min(lines.size(), page + maxLines); i++)
			n += lines.get(i).length();
		return n;
	}
}
