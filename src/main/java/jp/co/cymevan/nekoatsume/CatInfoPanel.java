/*
 * Draws list rows in one of three layouts chosen by getListType, plus a tiled scroll bar. Type 1
 * draws a presentHistory entry with two images and one of two numbers; type 2 draws a card whose
 * details show only while a game flag is clear; type 3 draws album rows with counts. beginDraw
 * clips to the list with 16 pixels of slack above and below, and endDraw drops the clip before
 * drawing the bar, so the bar can sit outside the rows.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.ScrollList;

public class CatInfoPanel extends ScrollList {

	private GameScreen game;
	private Canvas2 graphics;

	public CatInfoPanel(GameScreen screen, int capacity, int textCount, int valueCount) {
		super(capacity, textCount, valueCount);
		game = screen;
		graphics = game.canvas;
	}

	// Draws the scroll bar: a tiled track, then a tiled thumb with its grip.
	public static void drawFrame(GameScreen game, int x, int y, int trackHeight,
			int thumbOffset, int thumbHeight) {
		Canvas2 g = game.canvas;
		// The bar is drawn 10 pixels right of the given x.
		x += 10;

		g.drawRegion(game.images[183], 0, 0, 22, 26, x, y, 1);
		int i, j;
		// The track is a 25-pixel top cap, full 25-pixel tiles, a partial tile for the rest and a
		// 25-pixel bottom cap. Example: trackHeight 120 leaves 70, giving 2 tiles and a 21-pixel
		// piece (remainder 20 plus 1).
		for (j = 0; j < (trackHeight - 50) / 25; ++j)
			g.drawRegion(game.images[183], 0, 25, 22, 26, x, y + 25 + j * 25, 1);
		if ((trackHeight - 50) % 25 > 0)
			g.drawRegion(game.images[183], 0, 25, 22, (trackHeight - 50) % 25 + 1, x, y + 25 + j
					* 25, 1);
		g.drawRegion(game.images[183], 0, 215, 22, 25, x, y + trackHeight - 25, 1);

		// The thumb's middle tiles go down first so the 12-pixel end caps drawn next cover their
		// one-pixel overlap.
		for (i = 0; i < (thumbHeight - 24) / 12; ++i)
			g.drawRegion(game.images[182], 0, 12, 22, 13, x, y + thumbOffset + i * 12 + 12, 1);
		if ((thumbHeight - 24) % 12 > 0)
			g.drawRegion(game.images[182], 0, 12, 22, (thumbHeight - 24) % 12 + 1, x, y + thumbOffset + i
					* 12 + 12, 1);
		g.drawRegion(game.images[182], 0, 0, 22, 12, x, y + thumbOffset, 1);
		g.drawRegion(game.images[182], 0, 228, 22, 12, x, y + thumbOffset + thumbHeight - 12, 1);

		// The grip sits at the vertical midpoint of the thumb.
		g.drawImage(game.images[282], x + 11 - 10, y + thumbOffset + thumbHeight / 2, 3);
	}

	@Override
	public void drawItem(String[] texts, int[] values, int[] params,
			int x, int y, int width, int height, boolean pressed) {
		switch (getListType()) {
		case 1:
			graphics.drawImage(game.images[265], x, y, 0);
			graphics.setFontSize(30);
			graphics.setColor(0, 0, 0);
			graphics.drawString(texts[0], x + 152, y + 46, 3);
			// The row's value 0 picks the presentHistory entry: columns 0 and 1 choose the images,
			// and column 2 or 3 gives the number.
			int itemIndex = getItemValue(getDrawIndex(), 0);
			short catId = game.presentHistory[itemIndex][0];
			// Cats whose catSeenFlags is 0 are drawn darkened. The tint is cleared straight after so
			// later images are unaffected.
			if (game.catSeenFlags[catId] == 0)
				graphics.setTint(0.2f, 0.2f, 0.2f);
			graphics.drawImage(game.catImages[game.imageIds[catId]], x + 74, y + 110, 3);
			if (game.catSeenFlags[catId] == 0)
				graphics.resetTint();
			graphics.drawImage(
					game.itemImages[game.imageIndex[game.presentHistory[itemIndex][1]]],
					x + 400, y + 80, 3);
			// A positive column 2 is shown with images[259]; otherwise column 3 is shown with
			// images[260].
			if (game.presentHistory[itemIndex][2] > 0) {
				graphics.drawImage(game.images[259], x + 124, y + 81, 0);
				game.drawNumber(game.presentHistory[itemIndex][2],
						x + 124 + 136, y + 81 + 46, 2);
			} else {
				graphics.drawImage(game.images[260], x + 124, y + 81, 0);
				game.drawNumber(game.presentHistory[itemIndex][3],
						x + 124 + 136, y + 81 + 46, 1);
			}
			// Tints the button while the touched row is the one under the cursor.
			if (touching && getCursorIndex() == getDrawIndex())
				graphics.setTint(0.8f, 0.8f, 0.95f);
			graphics.drawImage(game.images[262], x + 150, y + 148, 0);
			if (touching && getCursorIndex() == getDrawIndex())
				graphics.resetTint();
			break;
		case 2:
			// The card image is chosen by row position, so row order must match images 246 onward.
			graphics.drawImage(game.images[getDrawIndex() + 246], x, y, 0);
			graphics.setFontSize(30);
			graphics.setColor(0, 0, 0);
			graphics.drawString(texts[0], x + 148, y + 146 + 6
					+ (26) - 3, 3);
			// Details appear only while flag drawIndex+50 is clear.
			if (!game.isFlagSet(getDrawIndex() + 50)) {
				graphics.drawImage(game.images[202], x + 80, y + 25, 0);
				graphics.drawImage(game.images[244], x + width - 4, y
						+ height, 12);
				game.drawNumber(getItemValue(getDrawIndex(), 2), x + width
						- (32), y + height - 12, 1);
				// When counters[15] is positive, half of value 2 is also drawn 46 pixels higher,
				// using integer division (125 gives 62).
				if (game.counters[15] > 0) {
					graphics.drawImage(game.images[250], x + width
							- 200, y + height - 100, 0);
					graphics.drawImage(game.images[252], x + width
							- 110, y + height - 40, 0);
					game.drawNumber(getItemValue(getDrawIndex(), 2) / 2, x
							+ width - (32), y + height - 12
							- 46, 1);
				}
			}
			break;
		case 3:
			game.drawTiledBackground(x, y, width, height);
			graphics.setFontSize(30);
			// Disabled rows use grey text.
			if (isItemEnabled(getDrawIndex()))
				graphics.setColor(0, 0, 0);
			else
				graphics.setColor(128, 128, 128);
			graphics.drawString(texts[0], x + 140 - 4, y + 36, 0);

			int albumIndex = getItemValue(getDrawIndex(), 0);
			// Indices below 140 show their own count out of 18 and their own picture; any other
			// index shows albumCounts[140] out of 48 with images[0].
			if (albumIndex < 140) {
				graphics.drawString(game.albumCounts[albumIndex] + "/"
						+ 18, x + width - 24, y + 36, 4);
				graphics.drawImage(game.catImages[game.imageIds[albumIndex]],
						x + 80 - 4, y + height / 2, 3);
			} else {
				graphics.drawString(game.albumCounts[140] + "/"
						+ 48, x + width - 24, y + 36, 4);
				graphics.drawImage(game.images[0], x + 80 - 4, y
						+ height / 2, 3);
			}
			break;
		}
	}

	@Override
	public void drawItemOverlay(String[] texts, int[] values, int[] params, int x, int y,
			int w, int h, boolean pressed) {

	}

	@Override
	public void beginDraw(int x, int y, int w, int h) {
		// The extra 16 pixels above and below keep rows partly scrolled past the edges visible.
		graphics.setClip(x, y - 16, w, h + 32);

	}

	@Override
	public void endDraw(int x, int y, int w, int h) {
		graphics.resetClip();
		// The bar is drawn only when the content is longer than the view, 30 pixels right of the
		// list.
		if (contentLength > viewLength)
			drawFrame(game, x + w + 30, y, barHeight, getBarPosition(),
							getBarLength());

	}

	@Override
	public void drawBack(int x, int y, int w, int h) {

	}

	@Override
	public void drawFront(int x, int y, int w, int h) {

	}
	
	public int getPanelHeight() {
		return panelHeight;
	}

}
