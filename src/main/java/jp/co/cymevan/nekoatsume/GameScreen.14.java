package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.NetworkInfo;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;
import jp.co.cymevan.ui.Viewport;

public class GameScreen extends Scene {
	private static final int MAX_CATS = 150;
	private static final int SPECIAL_CATS_OFF = 100;
	private static final int MAX_LETTERS = 200;

	public GActivity activity;
	public Canvas2 canvas;
	public Resources input;
	public SoundPlayer sound;
	public SpriteManager spriteManager;
	public ScreenFader fader;

	public int tick;
	public int pendingAction;
	int albumPageIndex;
	int selectedIndex;
	int slotCount;

	public byte[] ownedCounts = new byte[300];
	public byte[][] byteGrid;
	public int[] slotIds = new int[30];
	public int[] counters;
	public int[] catLevels;
	public int[] idleTimes;
	public int[] animGroups;
	public int[] fieldX;
	public int[] catAges2;
	public long[] timestamps;

	public boolean[] slotActive = new boolean[30];
	public boolean[] loaded = new boolean[30];
	public boolean[] collectable;
	public boolean[] active;

	public boolean enabled;
	public boolean inputPending;

	public String[] captions;
	public String[] nekoNames;

	public short[][] catData;
	public short[] frameIds;
	public short[] imageIds;
	public int[][] albumBits;
	public int[][][] goodsFrames;

	Viewport scroller;

	public Texture[] images;
	public Texture[] catImages;
	public NekoSprite[] animations2;
	public NekoSprite[] animations3;

	public HttpRequest requestB;
	public HttpRequest dialog2;

	public String pendingUrl;
	public String pendingPayload;

	int[] menuIds;
	int[] itemIds3;
	int[] indexRef;
	boolean[] menuVisible;
	boolean loaded3;
	private int state;
	private int drawY;
	private int idleTimer;
	private long timeStamp;
	private boolean highRes;
	private int[] ring;
	private int[] backgroundParts;
	private boolean busyA;
	private boolean busyB;
	private boolean flagA = false;
	private boolean flagB = false;
	private boolean flagC = false;
	private boolean active2 = false;
	private boolean[] animating;
	private Texture[] anchorSprites;
	private Intent intent;
	private int[] layoutRect;
	private int[][] layoutTable;
	private int[][][] anchorTable;
	private Texture[] cachedImages;
	private int[][] cardSizes;
	private int[][] fixedPositions;

	int scrollX;

	private boolean busy2;

	/**
	 * Only column 0 is cleared, because addEffect treats 0 there as a free row.
	 */
	private void clearSlots() {
		for (int i = 0; i < MAX_LETTERS; i++) {
			cardSizes[i][0] = 0;
		}
	}

	private void updateStage() {
		switch (state) {
		case 0:
			onButtonPressed(5);
			input.openArchive(0, "img_takara");
			for (int i = 0; i < 45; i++) {
				if (cachedImages[i] == null) {
					cachedImages[i] = input.loadTexture(0, i);
				}
			}
			input.closeArchive(0);
			spriteManager.clear();
			state = 1;
			// The scroller is created only once. Its bar area is reset on every entry.
			for (int i = 0; i < slotCount; i++) {
				menuVisible[i] = false;
			}
			this.busyA = false;
			this.busyB = false;
			if (scroller == null) {
				scroller = new Viewport(input, layoutRect[0], layoutRect[1],
						layoutRect[2], layoutRect[3], layoutRect[2], 1489, 0.95f);
			}
			scroller.setBarArea(layoutRect[4], layoutRect[1], 60, layoutRect[3]);
			selectedIndex = -1;
			break;

		case 1:
			this.busyA = false;
			this.busyB = false;
			spriteManager.clear();
			spriteManager.add(0, 230, 230, -1, null, 10 - canvas.originX,
					10 - canvas.originY, 122, 128, 0, 0);
			state = 2;
			break;

		case 2:
			scroller.update();
			// Highlights are rebuilt every frame. A tap selects only the first unlocked cell hit,
			// while a press highlights every cell under it.
			for (int i = 0; i < slotCount; i++) {
				menuVisible[i] = false;
			}
			selectedIndex = -1;

			if (input.isTapped()) {
				for (int i = 0; i < slotCount; i++) {
					if (isFlagSet(100 + itemIds3[i])) {
						if (input.tappedIn(layoutRect[0] + 20 + i % 4 * 132,
								layoutRect[1] + 24 + i / 4 * 120
										- (int) scroller.scrollY, 126, 112)) {
							menuVisible[i] = true;
							selectedIndex = i;
							sound.playSe(0);
							break;
						}
					}
				}
			}
			if (input.isPressed()) {
				for (int i = 0; i < slotCount; i++) {
					if (isFlagSet(100 + itemIds3[i])) {
						if (input.pressedIn(layoutRect[0] + 20 + i % 4 * 132,
								layoutRect[1] + 24 + i / 4 * 120
										- (int) scroller.scrollY, 126, 112)) {
							menuVisible[i] = true;
						}
					}
				}
			}

			if (selectedIndex >= 0) {
				fader.fadeTo(2, 168, 64);
				spriteManager.clear();
				spriteManager.add(0, 226, 226, -1, null, 10 - canvas.originX,
						10 - canvas.originY, 122, 128, 1, 0);
				state = 5;
				break;
			}

			switch (this.pendingAction) {
			case 0:
				showPageMenu(35);
				state = 10;
				break;
			case 1:
				sound.playSe(0);
				startFade(3, 4, 4);
				spriteManager.setMode(5);
				spriteManager.play(0);
				break;
			}
			break;

		// The detail view returns to state 1, which rebuilds the header sprite.
		case 5:
			for (int i = 0; i < slotCount; i++) {
				menuVisible[i] = false;
			}
			switch (pendingAction) {
			case 1:
				sound.playSe(1);
				fader.fadeTo(2, 0, 64);
				state = 1;
				break;
			}
			break;

		case 10:
			if (handleTouch()) {
				state = 1;
			}
			break;
		}
	}

	private void drawBoard() {
		drawTiledBackground(294);
		canvas.drawImage(this.images[293], canvas.width - canvas.originX - 28,
				-canvas.originY + 28, 4);
		canvas.setClip(layoutRect[0], layoutRect[1], layoutRect[2], layoutRect[3]);
		int y = layoutRect[1] - (int) scroller.scrollY;
		// Strip 0 advances 40 of its 41 px and middle strips advance 99 of their 104 px, so the
		// strips overlap. Strip 15 is the bottom cap.
		for (int i = 0; i < 16; i++) {
			if (i == 0) {
				canvas.drawRegion(this.images[292], 0, 0, 561, 41, 9.0f, y, 0);
				y += 40;
			} else if (i == 15) {
				canvas.drawRegion(this.images[292], 0, 144, 561, 48, 9.0f, y, 0);
			} else {
				canvas.drawRegion(this.images[292], 0, 40, 561, 104, 9.0f, y, 0);
				y += 99;
			}
		}
		// Pads the grid to whole rows of 4. For example, 10 slots draw 12 cells, and the last 2
		// use the empty-cell image.
		for (int i = 0; i < (slotCount + 3) / 4 * 4; i++) {
			int x = layoutRect[0] + 20 + i % 4 * 132;
			y = layoutRect[1] + 24 + i / 4 * 120 - (int) scroller.scrollY;
			if (i >= slotCount) {
				canvas.drawImage(this.images[290], x, y, 0);
			} else {
				if (menuVisible[i]) {
					canvas.setColor(0.8f, 0.8f, 0.95f);
				}
				if (isFlagSet(100 + itemIds3[i])) {
					canvas.drawImage(this.images[289], x, y, 0);
					int id = menuIds[i];
					int cx = cachedImages[id].width / 2;
					// 63 and 56 are half of the 126 × 112 cell.
					int cy = cachedImages[id].height / 2;
					// half-size icon centred in the cell
					canvas.drawScaled(cachedImages[id], x + 63
							- cachedImages[id].width / 4, y + 56
							- cachedImages[id].height / 4, cx, cy, 0);
				} else {
					canvas.drawImage(this.images[291], x, y, 0);
				}
				if (menuVisible[i]) {
					canvas.resetColor();
				}
			}
		}
		canvas.resetClip();
		CatInfoPanel.drawFrame(this, this.scroller.barX + 20, this.scroller.barY,
				this.scroller.barLength, this.scroller.thumbPos, this.scroller.thumbSize);
		fader.draw(2);
		if (state == 5) {
			drawGoodsInfo(selectedIndex);
			canvas.drawImage(this.catImages[imageIds[indexRef[itemIds3[selectedIndex]]]],
					420f, 200f, 3);
			drawMessageLines(selectedIndex);
		}
	}

	private boolean hasMatchingSlot(int catIndex, int index) {
		for (int i = 0; i < MAX_CATS; i++) {
			if (active[i]) {
				if (isSlotUsed(i) && catData[i][0] == catIndex
						&& catData[i][1] == index) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean markMatches(int catIndex, boolean mark) {
		boolean found = false;
		for (int j = 0; j < MAX_CATS; j++) {
			if (!this.active[j]) {
				continue;
			}
			if (isSlotUsed(j) && catData[j][0] == catIndex) {
				found = true;
				if (mark) {
					loadSprite(j, catIndex);
					this.catAges2[j] = this.catAges2[j] | 1;
				}
			}
		}
		return found;
	}

	private void loadSprite(int index, int slotIndex) {
		// The previous sprite is released before it is replaced, so only one texture set is held
		// per cat.
		if (animations3[index] != null) {
			animations3[index].release();
			animations3[index] = null;
		}
		animations3[index] = new NekoSprite(
				input);
		short goodsId = catData[index][4];
		short graphicId = catData[index][5];
		// Indices from 100 up are special cats, loaded by frameIds from their own archives. The
		// others use the goodsFrames triple: [0] is the animation and, through fieldX, the
		// texture; [1] is the motion; [2] is a goods animation, applied when nonzero.
		if (index >= SPECIAL_CATS_OFF) {
			input.openArchive(0, "img_neko_special");
			animations3[index].setTexture(input.loadTexture(0,
					frameIds[index]));
			input.closeArchive(0);
			input.openArchive(0, "anm_neko_special");
			animations3[index].setAnimation(input.loadAnimation(0,
					frameIds[index]), 0);
			input.closeArchive(0);
			// Cat 108 takes over the slot only outside slot 0. The cats listed below always take
			// it over.
			if (index == 108 && slotIndex != 0) {
				animations3[index].setMotion(1);
				slotActive[slotIndex] = true;
			} else {
				animations3[index].setMotion(0);
			}
			switch (index) {
			case 100:
			case 101:
			case 103:
			case 107:
			case 112:
				slotActive[slotIndex] = true;
				break;
			case 109:
				if (slotIds[slotIndex] == 65) {
					animations3[index].setMotion(1);
				}
				break;
			case 111:
				if (slotIds[slotIndex] == 102) {
					animations3[index].setMotion(1);
				}
				break;
			}
		} else {
			if (goodsFrames[goodsId][graphicId][2] != 0) {
				setGoodsAnimation(slotIds[slotIndex], false,
						goodsFrames[goodsId][graphicId][2]);
			}
			this.input.openArchive(0, nekoNames[index]);
			animations3[index]
					.setTexture(this.input.loadTexture(0,
							fieldX[goodsFrames[goodsId][graphicId][0]]));
			input.closeArchive(0);
			input.openArchive(0, "anm_neko");
			animations3[index]
					.setAnimation(input.loadAnimation(0,
							goodsFrames[goodsId][graphicId][0]), 0);
			input.closeArchive(0);
			animations3[index]
					.setMotion(goodsFrames[goodsId][graphicId][1]);
		}
	}

	private void drawIconAt(int iconId, int x, int y) {
		drawIcon(11, x - 60, y, 0);
		drawNumber(iconId, x, y, 0);
	}

	private void loadTiles(int index, boolean load) {
		if (load) {
			albumBits[index][0] = 0;
			albumBits[index][1] = 0;
		}
		// Bit i of a tile lives in albumBits[index][i / 32] at bit i % 32. For example, tile 40 is
		// word 1, bit 8. With load set, every texture is released first and the bits are rebuilt
		// from scratch.
		for (int i = 0; i < 64; i++) {
			if (load) {
				if (anchorSprites[i] != null) {
					input.releaseTexture(anchorSprites[i]);
					anchorSprites[i] = null;
				}
			}
			// keep only the current page and its neighbours loaded
			if (i / 6 >= albumPageIndex - 1 && i / 6 <= albumPageIndex + 1) {
				if (anchorSprites[i] == null) {
					byte[] data = readImageBytes(buildImageKey(index, i));
					// A tile with no stored image is skipped and gets no bit.
					if (data == null) {
						continue;
					}
					anchorSprites[i] = input.decodeTexture(data, 0, data.length);
				}
				if (load) {
					albumBits[index][i / 32] |= 1 << i % 32;
				}
			} else if (!load) {
				if (anchorSprites[i] != null) {
					input.releaseTexture(anchorSprites[i]);
					anchorSprites[i] = null;
				}
			} else if (readImageBytes(buildImageKey(index, i)) != null) {
				albumBits[index][i / 32] |= 1 << i % 32;
			}
		}
		if (load) {
			saveData();
		}
	}

	/**
	 * getPackageInfo throws when the package is not installed. Any exception is treated as "not
	 * installed". Flag 1 is GET_ACTIVITIES.
	 */
	private boolean isPackageInstalled(String pkgName) {
		boolean installed = true;
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(pkgName, 1);
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns the neighbour of value in the 6-entry ring. Adding 6 keeps the index non-negative
	 * for direction -1: with i = 0 it gives (0 - 1 + 6) % 6 = 5. If value is absent, i ends at 6
	 * and the result is ring[direction mod 6].
	 */
	private int nextInRing(int value, int direction) {
		int i = 0;
		while (i < 6 && ring[i] != value) {
			i++;
		}
		int idx = ((i + direction + 6) % 6);
		return ring[idx];
	}

	private void drawMarker(int tileIndex, int which, int xOffset) {
		// Values 0, 1 and 2 map to images 271, 273 and 272. Any other value draws nothing.
		switch (which) {
		case 0:
			canvas.drawImage(images[271],
					anchorTable[counters[14]][tileIndex][2] + xOffset,
					anchorTable[counters[14]][tileIndex][3], 3);
			break;
		case 1:
			canvas.drawImage(images[273],
					anchorTable[counters[14]][tileIndex][2] + xOffset,
					anchorTable[counters[14]][tileIndex][3], 3);
			break;
		case 2:
			canvas.drawImage(images[272],
					anchorTable[counters[14]][tileIndex][2] + xOffset,
					anchorTable[counters[14]][tileIndex][3], 3);
			break;
		}
	}

	/**
	 * Returns false without an active connection. pendingUrl is stored before the task is posted,
	 * because the task runs later on the handler.
	 */
	private boolean startRequestA(String url) {
		NetworkInfo net = activity.connectivityManager.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			return false;
		}
		this.pendingUrl = url;
		clearCallbacks();
		this.requestB = null;
		activity.handler.post(activity.pendingTask = new NetTaskA(this));
		return true;
	}

	/**
	 * Converts the wall-clock time since timestamps[0] into 5-minute steps and runs each step. It
	 * returns the number of steps run, which is 0 when no time has accumulated. It saves in both
	 * branches.
	 */
	private int advanceTime(boolean force) {
		int totalMinutes = 0;
		this.timeStamp += System.currentTimeMillis() - this.timestamps[0];
		// For example, 17 minutes elapsed is 1,020,000 ms, which gives 1020 / 300 = 3 steps. The
		// leftover 2 minutes is kept by the modulo below and counts towards the next call.
		if (this.timeStamp > 0) {
			// one step per five minutes elapsed
			totalMinutes = (int) (this.timeStamp / 1000) / 300;
			int hand = countHitIcons();
			if (!this.active2) {
				hand = 0;
			}
			// These overrides replace the measured count. 288 steps is one full day (288 × 5 =
			// 1440 minutes), 6 steps is 30 minutes, and flagC alone runs nothing. hand only counts
			// while active2 is set.
			if (this.flagA || hand == 2) {
				totalMinutes = 288;
			} else if (this.flagB || hand == 1) {
				totalMinutes = 6;
			} else if (this.flagC) {
				totalMinutes = 0;
			}
			this.timeStamp %= 300000;
			// Flag 5 or force runs exactly one step, overriding everything above.
			if (isFlagSet(5) || force) {
				totalMinutes = 1;
			}
			addRecentName("" + (totalMinutes * 5) + "分钟过去了");
			// At most 576 steps, which is two days, are simulated in one call. The message above
			// is built from the count before this cap.
			if (totalMinutes > 576) {
				totalMinutes = 576;
			}
			// Each step runs the group of slots 8 to 13 at level getProgressLevel(1) and the group
			// of slots 0 to 6 at level getProgressLevel(0). A negative level skips that group.
			// counters[11] and counters[9] only advance when not forced.
			for (int i = 0; i < totalMinutes; i++) {
				updateTimers();
				int level = getProgressLevel(1);
				if (level >= 0 && !force) {
					for (int slot = 8; slot <= 13; slot++) {
						visitSlot(slot, level);
					}
					if (level >= 0 && !force) {
						this.counters[11]++;
					}
				}
				int level2 = getProgressLevel(0);
				if (level2 >= 0) {
					for (int slot = 0; slot <= 6; slot++) {
						visitSlot(slot, level2);
					}
					if (level2 >= 0 && !force) {
						this.counters[9]++;
					}
				}
			}
			saveData();
			return totalMinutes;
		}
		saveData();
		return totalMinutes;
	}

	private void drawSpriteSet(int offset, int index) {
		for (int j = 0; j < this.idleTimes[slotIds[offset]]; j++) {
			for (int i = 0; i < MAX_CATS; i++) {
				if (!isSlotUsed(i)) {
					continue;
				}
				if (this.catData[i][0] == offset && this.catData[i][1] == j
						&& animations3[i] != null) {
					if (((this.tick + (offset * 8 + offset % 8)) & 1) == 0 && !this.busy2) {
						animations3[i].advance();
					}
					animations3[i].setFrame((this.tick + (offset * 8 + offset % 8)) / 2);
					if (this.animations2[animGroups[slotIds[offset]]] != null) {
						Rect rect = this.animations2[animGroups[slotIds[offset]]].getPartRect(
								this.catData[i][1] + 4, 0, 0);
						if (rect == null) {
							rect = this.animations2[animGroups[slotIds[offset]]].getPartRect(
									this.catData[i][1] + 4, 0, 0);
						}
						animations3[i].draw(canvas, anchorTable[counters[14]][offset][0]
								+ rect.left,
								anchorTable[counters[14]][offset][1] + rect.top,
								index, 0);
					}
				}
			}
		}
	}

	/**
	 * Uses the first row whose column 0 is 0. A slot of 0 would leave the row looking free. When
	 * all 200 rows are in use, the effect is dropped. Each effect shifts drawY by offset, so
	 * successive effects stack.
	 */
	private void addEffect(int slot, int type, int offset) {
		for (int i = 0; i < MAX_LETTERS; i++) {
			if (cardSizes[i][0] == 0) {
				cardSizes[i][0] = slot;
				cardSizes[i][1] = type;
				cardSizes[i][2] = drawY;
				drawY += offset;
				break;
			}
		}
	}

	private boolean startRequestB(String payload) {
		NetworkInfo net = activity.connectivityManager.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			return false;
		}
		this.pendingPayload = payload;
		clearCallbacks();
		this.dialog2 = null;
		activity.handler.post(activity.pendingTask = new NetTaskB(this));
		return true;
	}

	private Texture loadImage(String key) {
		byte[] data = readImageBytes(key);
		if (data == null) {
			return null;
		}
		return input.decodeTexture(data, 0, data.length);
	}

	private void drawHeader(int posX, int posY) {
		canvas.drawImage(this.images[314],
				canvas.width - canvas.originX - 18,
				canvas.height - canvas.originY - 8, 12);
		// Offsets from the right edge are 224 px for the first number, 188 px for the icon, and
		// 146 px for the second number.
		drawNumber(
				posX,
				canvas.width - canvas.originX - 28 - 118 - 86 + 8,
				canvas.height - canvas.originY - 8, 0);
		drawIcon(10, canvas.width - canvas.originX - 28 - 118 - 50
				+ 8, canvas.height - canvas.originY - 8, 0);
		drawNumber(posY,
				canvas.width - canvas.originX - 28 - 118, canvas.height - canvas.originY
						- 8, 0);
	}

	private void drawBackground(boolean hint) {
		// The translation must be undone at the end of the method with the same value, or every
		// later draw is shifted.
		if (idleTimer != 0) {
			canvas.translate(idleTimer, 0);
		}
		int startX = -80 - scrollX;
		int startY = canvas.height - canvas.originY - 1138;
		if (this.highRes) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					canvas.drawScaled(this.images[backgroundParts[i * 4 + j]], j * 510
							+ startX, i * 510 + startY, images[backgroundParts[i * 4
							+ j]].width * 2, images[backgroundParts[i * 4 + j]].height * 2,
							0);
				}
			}
		} else {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					canvas.drawImage(this.images[backgroundParts[i * 4 + j]], j * 510
							+ startX, i * 510 + startY, 0);
				}
			}
		}
		for (int i = 0; i < layoutTable[counters[14]].length; i++) {
			int index = layoutTable[counters[14]][i];
			boolean flag = loaded[index];
			if (index == 0) {
				if (getProgressLevel(0) == -2) {
					flag = true;
				}
				if (isFlagSet(10)) {
					if (slotIds[0] < 0 && animating[0] && hint) {
						canvas.drawImage(
								this.images[30],
								anchorTable[counters[14]][index][2]
										+ startX
										- 42,
								anchorTable[counters[14]][index][3]
										+ this.input.wave(tick, 10)
										- 5, 8);
					}
				}
			} else if (index == 7) {
				if (getProgressLevel(1) == -2) {
					flag = true;
				}
				if (isFlagSet(10)) {
					if (slotIds[7] < 0 && animating[1]) {
						if (hint && isFlagSet(20)) {
							canvas.drawImage(
									this.images[30],
									anchorTable[counters[14]][index][2]
											+ startX
											- 42,
									anchorTable[counters[14]][index][3]
											+ this.input
													.wave(tick, 10)
											- 5, 8);
						}
					}
				}
			}
			if (slotIds[index] >= 0
					&& animations2[animGroups[slotIds[index]]] != null) {
				NekoSprite sprite = animations2[animGroups[slotIds[index]]];
				if (flag) {
					sprite.setMotion(2);
				} else {
					sprite.setMotion(0);
				}
				sprite.setFrame((tick + (index * 8 + index % 8)) / 2);
				// slotActive hides the goods sprite. loadSprite sets it for cats that replace the
				// goods graphic.
				if (!this.slotActive[index]) {
					sprite.draw(canvas,
							anchorTable[counters[14]][index][0] + startX,
							anchorTable[counters[14]][index][1], 0, 0);
				}
				// The slot sprite is drawn twice: the back layer (motion 0 or 2), then the cats
				// sitting on it, then the front layer (motion 1 or 3). This order puts the cats
				// between the two layers.
				if (flag) {
					drawSpriteSet(index, -startX);
					sprite.setMotion(3);
				} else {
					sprite.setMotion(1);
				}
				sprite.setFrame((tick + (index * 8 + index % 8)) / 2);
				if (!this.slotActive[index]) {
					sprite.draw(canvas,
							anchorTable[counters[14]][index][0] + startX,
							anchorTable[counters[14]][index][1], 0, 0);
				}
			}
			// Column 2 is the index in this draw order after which image 55 is drawn, so it layers
			// correctly among the slots.
			if (fixedPositions[counters[14]][2] == i) {
				if (this.images[55] != null) {
					if (this.highRes) {
						this.canvas.drawScaled(
								this.images[55],
								fixedPositions[counters[14]][0]
										+ startX
										+ 2,
								fixedPositions[counters[14]][1]
										+ startY
										+ 2,
								this.images[55].width * 2,
								this.images[55].height * 2, 0);
					} else
						this.canvas.drawImage(this.images[55],
								fixedPositions[counters[14]][0]
										+ startX,
								fixedPositions[counters[14]][1]
										+ startY,
								0);
				}
			}
		}
		if (idleTimer != 0) {
			canvas.translate(-idleTimer, 0);
		}
	}

	/**
	 * slotActive is cleared here because any cat reloaded into the slot sets it again. Placing
	 * goods restarts counters[9] for slot 0 and counters[11] for slot 7; these are the counters
	 * advanceTime increments.
	 */
	private void setSlot(int slot, int value) {
		releaseSlotImages2(slot);
		this.slotActive[slot] = false;
		setGoodsAnimation(value, false, 0);
		this.slotIds[slot] = value;
		if (this.collectable[value]) {
			ownedCounts[value]--;
		}
		if (slot == 0) {
			this.counters[9] = 0;
		}
		if (slot == 7) {
			this.counters[11] = 0;
		}
		saveData();
	}

	/**
	 * A null name starts the editor empty. The limit of 8 matches the hint text. The waiting flags
	 * are set before the activity starts, so the result with request code 1 is expected.
	 */
	private void openNameInput(String name) {
		if (name == null) {
			name = "";
		}
		inputPending = true;
		intent = new Intent(activity, InputEditText.class);
		intent.putExtra("GETSTRING", name);
		intent.putExtra("GETTITLESTRING", "输入姓名");
		intent.putExtra("GETHINTSTRING", "8文字以内");
		intent.putExtra("GETSTEINGLIMIT", 8);
		activity.waitingForResult = true;
		activity.startActivityForResult(intent, 1);
	}
}
