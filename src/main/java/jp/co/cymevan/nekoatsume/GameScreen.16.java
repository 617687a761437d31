package jp.co.cymevan.nekoatsume;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;

public class GameScreen extends Scene {
	boolean isTransitioning = false;
	private boolean initialized = false;
	public boolean 	dirty = false;
	public Fader 	fader;
	public int 		curProc;
	public int 		nextProc;
	public Canvas2 	canvas;						//	描画
	public Resources input;						//	リソース
	public SoundPlayer sound;					//	サウンド
	public AnimationPlayer cat;
	public SpriteManager spriteManager;			//	スプライト、メニュー制御
	public Random 	random;
	int 			scrollX;
	public int 		counterB;
	public ItemTable itemTable;					//	アイテムテーブル
	boolean 		isEventDay;
	private int 	backgroundIndex;
	private boolean highRes;
	private long timeStamp;
	public int 		dialogOffsetY;	//	ダイアログＹ位置
	public int 		endChoice;
	private int 	state;
	private int 	stateTimer;
	private String 	lastAikotoba;
	private int 	delayFrames;
	private int 	cursorIndex;
	private int 	menuState;
	public int[] 	flagBits = new int[50];
	public byte[] 	ownedCounts = new byte[300];
	public int[] 	slotIds = new int[30];
	public short[][] catData;
	public short[][] catImgIds;
	public Texture[] images;
	public NekoSprite[] animations2;
	public int[] 	counters;
	public long[] 	timestamps;
	public boolean 	ready;
	public boolean 	isDone;
	public boolean 	inputPending;
	public int[] 	animGroups;
	public int[][] 	animFrames;
	public int[][] 	goodsTypes;
	public int[][][] goodsFrames;
	public int[] 	goodsVariants;
	public Texture[] backgroundImages;
	public short[] 	catSpriteIndex;
	public int[] 	catLevels;
	public int[][] 	albumBits;
	public long[] 	catTimes;
	public short[][] catSubTable;
	String[] 		giftNames;
	String[] 		goodsDescriptions;
	int[] 			giftFrameIds;
	boolean loaded3;
	String[] 		labels2;
	private int[] 	backgroundParts;
	private String[][][] backgroundImageNames;
	public int[] 	catIds2;
	public int[] 	catAges;
	public String[] catLabels;
	public int[] 	catAges2;
	public int[][] 	catFlags;
	public int[] 	cachedSlots;
	private int[][] collection;
	private Texture[] cachedImages;
	private int fadeStart;
	private int fadeEnd;
	private boolean dragging;
	private int[] 	iconImageIds;
	private int[] 	frameDelays;
	private String[] giftMessages;
	public boolean confirmDialogOpen;
	private String[] overlayLines;
	private int[] 	boxPos;
	public GActivity activity;	//	アクティビティ

	private void drawGoodsInfo(int index) {
		canvas.drawImage(images[295], 320.0f, 200.0f, 1);
		canvas.drawImage(cachedImages[giftFrameIds[index]], 320.0f, 370.0f, 3);
		canvas.setFontSize(24);
		canvas.drawString(giftNames[index], 320.0f, 230.0f, 1);
		canvas.drawImage(images[317], boxPos[0], 500.0f, 0);
	}

	private void drawMessageLines(int type) {
		Resources.splitLines(goodsDescriptions[type], giftMessages);
		canvas.setFontSize(24);
		for (int i = 0; i < 4; i++) {
			// At most four lines are drawn, 36 px apart, and empty lines are skipped; giftMessages
			// must have at least four entries.
			if (!giftMessages[i].equals("")) {
				canvas.drawString(giftMessages[i], boxPos[0] + 48, (i * 36) + 536 + 4, 0);
			}
		}
	}

	/*==============================================================
		[ 商品全画像読込み ]
	==============================================================*/
	void loadGoodsImages() {
		// When counters[16] is nonzero, all 103 images load from one archive and slots already
		// filled are kept; release nulls each slot so a later load reloads it.
		if (counters[16] != 0) {
			input.openArchive(0, "img_goods_s");
			for (int i = 0; i < 103; i++) {
				if (backgroundImages[i] == null) {
					backgroundImages[i] = input.loadTexture(0, i);
				}
			}
			input.closeArchive(0);
		} else {
			loadImageGroup(1);
		}
	}
	/*==============================================================
		[ 商品全画像解放 ]
	==============================================================*/
	void releaseGoodsImages() {
		for (int i = 0; i < 103; i++) {
			if (backgroundImages[i] != null) {
				input.releaseTexture(backgroundImages[i]);
				backgroundImages[i] = null;
			}
		}
	}	

	/*==============================================================
		[ 時間から年月日時分を取り出して文字列に ]
	==============================================================*/
	public String formatDate(long timeMillis) {
		// The "ja_JP_JP" locale makes Calendar return the Japanese imperial calendar, so YEAR is
		// the era year, not the Gregorian one; for example 2019/05/01 comes out as "1/05/01
		// 00:00".
		Calendar calendar = Calendar.getInstance(new Locale("ja", "JP", "JP"));
		calendar.setTimeInMillis(timeMillis);
		int year     = calendar.get(Calendar.YEAR);
		int month    = calendar.get(Calendar.MONTH) + 1;
		int mday     = calendar.get(Calendar.DATE);
		int hour     = calendar.get(Calendar.HOUR_OF_DAY);
		int minute   = calendar.get(Calendar.MINUTE);
		calendar.get(Calendar.SECOND);
		calendar.get(Calendar.DAY_OF_YEAR);
		return year + "/" + (month < 10 ? "0" : "") + month + "/"
		       + (mday < 10 ? "0" : "") + mday + " "
		       + (hour < 10 ? "0"   : "") + hour   + ":"
		       + (minute < 10 ? "0" : "") + minute
		;
	}

	@Override
	public void onStart() {
	}

	/*==================================================================================================================================================================
		[ 数字を描画 ]
	==================================================================================================================================================================*/
	public void drawNumber(int number, float x, float y, int frameIndex) {
		drawScaledNumber(number, x, y, frameIndex, 1.0f);
	}

	/*==================================================================================================================================================================
		[ 倍率付きの数字を描画 ]
	==================================================================================================================================================================*/
	public void drawScaledNumber(int number, float x, float y, int frameIndex, float scale) {
		int digitCount = 0;
		int offsetX = 0;
		// Digits are collected least significant first; an int has at most 10 digits, so the
		// 12-entry cap is never reached. Zero still yields one digit because of the do-while.
		// Written for non-negative numbers.
		int[] digits = new int[12];
		do {
			digits[digitCount] = number % 10;
			// frameDelays holds three values per frameIndex: cell width, cell height and advance.
			// offsetX starts at minus the total width so the number ends at x; for 305 with
			// advance 20 the digits are drawn at x-60, x-40 and x-20.
			offsetX -= frameDelays[frameIndex * 3 + 2];
			number /= 10;
		} while (number != 0 && ++digitCount < digits.length);
		canvas.setScale(scale);
		for ( ; digitCount >= 0; digitCount--) {
			canvas.drawRegion(images[iconImageIds[frameIndex]], (frameDelays[frameIndex * 3] * digits[digitCount]), 0, frameDelays[frameIndex * 3] - 1, frameDelays[frameIndex * 3 + 1], offsetX + x, y, 8);
			offsetX += frameDelays[frameIndex * 3 + 2];
		}
		canvas.setScale(1.0f);
	}

	/*==================================================================================================================================================================
		[ フェードを開始 ]
	==================================================================================================================================================================*/
	public void startFade(int startAlpha, int duration, int endAlpha) {
		fadeStart = startAlpha;
		delayFrames = duration;
		fadeEnd = endAlpha;
		if (duration > 0) {
			// Step is ceil(255/duration); duration 10 gives (255+9)/10=26, reaching 255 within 10
			// steps. A duration of 0 or less only stores the values and starts no fade.
			fader.start(0, 255, (255 + duration - 1) / duration);
		}
	}

	/*==================================================================================================================================================================
		[ 背景を並べて描画 ]
	==================================================================================================================================================================*/
	public void drawTiledBackground(int x, int y, int width, int height) {
		// Interior tile rows are ceil((height-160)/79); height 400 gives 4 rows covering 316 px of
		// a 240 px interior. The nine-patch is drawn afterwards so its border covers the overrun.
		int j = (height - 160 + 79 - 1) / 79;
		for (int l = 0; l < j; l++) {
			int k = (width - 160 + 79 - 1) / 79;
			for (int m = 0; m < k; m++) {
				canvas.drawRegion(images[201], 80, 80, 79, 79, x + 80 + (m * 79), y + 80 + (l * 79), 0);
			}
		}
		drawNinePatch(images[201], x, y, width, height, 80, 79, 80, 80, 79, 80);
	}

	/*==================================================================================================================================================================
		[ 猫を配置 ]
	==================================================================================================================================================================*/
	public void placeCat(int goodsSlot, int goodsId, int x, int y, int condition) {
		if (condition == 5) {
			// Condition 5 stretches y by 1.6, so 100 becomes 160; the scaled y is stored both in
			// field 2 and field 6.
			y = (y * 160) / 100;
		}
		catData[goodsSlot][0] = (short)goodsId;
		catData[goodsSlot][1] = (short)x;
		catData[goodsSlot][2] = (short)y;
		catData[goodsSlot][6] = (short)y;
		catData[goodsSlot][7] = (short)slotIds[goodsId];
		catData[goodsSlot][8] = (short)condition;
		catIds2[goodsSlot]++;
		if (catIds2[goodsSlot] > 9999) {
			catIds2[goodsSlot] = 9999;
		}
		catFlags[goodsSlot][slotIds[goodsId]]++;
		// Once one entry passes 99, every entry above 1 is cut to 70%, so 100 becomes 70; this
		// keeps counts inside the one byte each is saved in.
		if (catFlags[goodsSlot][slotIds[goodsId]] > 99) {
			for (int i = 0; i < 200; i++) {
				if (catFlags[goodsSlot][i] > 1) {
					catFlags[goodsSlot][i] = (catFlags[goodsSlot][i] * 7) / 10;
				}
			}
		}
		// x is used as a column of goodsTypes, so it must be within that row's length.
		catData[goodsSlot][4] = (short)goodsTypes[slotIds[goodsId]][x];
		for (int i = 0; i < 4; i++) {
			catData[goodsSlot][5] = (short)random.nextInt(goodsVariants[catData[goodsSlot][4]]);
			if (goodsFrames[catData[goodsSlot][4]][catData[goodsSlot][5]][2] != 0) {
			}
		}
		if (goodsId == 0) {
			// This exits only once getRemainingRatio(0) is no longer positive as counters[9]
			// grows.
			while (getRemainingRatio(0) > 0.0f) {
				counters[9]++;
			}
		}
	if (counters[12] <= 0) {
		if (!isFlagSet(catSpriteIndex[goodsSlot] + 100)) {
			// Chance is in percent; catIds2 30 in slot 5 gives (30-10)/10+2.5=4.5, condition 4
			// turns that into 19, and nextInt(10000)<1900 succeeds 19% of the time.
			float chance = catIds2[goodsSlot] - (goodsSlot < 100 ? 10 : 4);
			if (chance < 0.0f) {
			}
			else {
				chance = chance / 10.0f + 2.5f;
				if (goodsId > 7) {
					chance = (float)(chance * 1.15);
				}
				if (condition == 2 || condition == 3 || condition == 5) {
					chance *= 1.2f;
				}
				if (condition == 0) {
					chance *= 0.2f;
				}
				if (condition == 4) {
					chance = chance * 2.0f + 10.0f;
				}
				if (random.nextInt(10000) < chance * 100.0f) {
					// The slot is stored plus one so that 0 means no pending result, which also
					// gates this whole block; the result is saved at once.
					counters[12] = goodsSlot + 1;
					saveData();
				}
			}
				}
			}
	}

	/*==================================================================================================================================================================
		[ おもちゃアニメーションを設定 ]
	==================================================================================================================================================================*/
	public void setGoodsAnimation(int slot, boolean saveData, int index) {
		// When saveData is true the caller must already have archives 0 and 1 open; otherwise they
		// are opened and closed here. Any previous sprite for the group is released first.
		int animationId = animGroups[slot];
		int animIndex = animFrames[slot][index];
		if (animations2[animationId] != null) {
			animations2[animationId].release();
			animations2[animationId] = null;
		}
		if (!saveData) {
			input.openArchive(0, "anm_goods_anime");
			input.openArchive(1, "img_goods_main");
		}
		animations2[animationId] = new NekoSprite(input);
		animations2[animationId].init();
		animations2[animationId].setAnimation(input.getAnimation(0, animIndex), 0);
		animations2[animationId].images[0] = input.loadTexture(1, animationId);
		if (!saveData) {
			input.closeArchive(1);
			input.closeArchive(0);
		}
	}

	/*==================================================================================================================================================================
		[ アイテム報酬を設定 ]
	==================================================================================================================================================================*/
	public void applyItemReward(String itemName) {
		// Only the first four product ids are checked; an unknown name changes nothing and does
		// not save.
		for (int i = 0; i < 4; i++) {
			if (itemTable.productIds[i].equals(itemName)) {
				counters[6] += itemTable.amounts[i];
				saveData();
				break;
			}
		}
	}

	/*==================================================================================================================================================================
		[ メッセージを表示 ]
	==================================================================================================================================================================*/
	public void showMessage(String message, int dialogY) {
		confirmDialogOpen = true;
		dialogOffsetY = dialogY;
		Resources.splitLines(message, overlayLines);
		endChoice = 0;
		// The current cursor is kept so it can be restored after the dialog; both buttons are
		// shifted down by dialogY.
		cursorIndex = spriteManager.getCursor();
		spriteManager.setGroup(10);
		spriteManager.addButton(
			30,
			24,
			24,
			-1,
			null,
			boxPos[2],
			boxPos[3] + dialogOffsetY,
			170,
			108,
			12,
			0
		);
		spriteManager.addButton(
			31,
			20,
			20,
			-1,
			null,
			boxPos[4],
			boxPos[5] + dialogOffsetY,
			202,
			108,
			12,
			1
		);
		menuState = 5;
	}

	/*==================================================================================================================================================================
		[ ９パッチ画像を描画 ]
	==================================================================================================================================================================*/
	public void drawNinePatch(Texture texture, int x, int y, int totalWidth, int totalHeight, int leftWidth, int middleWidth, int rightWidth, int topHeight, int middleHeight, int bottomHeight) {
		int drawX = x + leftWidth;
		int columns = (totalWidth - (leftWidth + rightWidth)) / middleWidth;
		for (int i = 0; i < columns; i++) {
			canvas.drawRegion(texture, leftWidth, 0, middleWidth, topHeight, drawX, y, 0);
			canvas.drawRegion(texture, leftWidth, texture.height - bottomHeight, middleWidth, bottomHeight, drawX, (y + totalHeight) - bottomHeight, 0);
			drawX += middleWidth;
		}
		columns = (totalWidth - (leftWidth + rightWidth)) % middleWidth;
		if (columns > 0) {
			canvas.drawRegion(texture, leftWidth, 0, columns, topHeight, drawX, y, 0);
			canvas.drawRegion(texture, leftWidth, texture.height - bottomHeight, columns, bottomHeight, drawX, (y + totalHeight) - bottomHeight, 0);
			drawX += columns;
		}
		int drawY = y + topHeight;
		int rows = (totalHeight - (topHeight + bottomHeight)) / middleHeight;
		for (int i = 0; i < rows; i++) {
			canvas.drawRegion(texture, 0, topHeight, leftWidth, middleHeight, x, drawY, 0);
			canvas.drawRegion(texture, texture.width - rightWidth, topHeight, rightWidth, middleHeight, (x + totalWidth) - rightWidth, drawY, 0);
			drawY += middleHeight;
		}
		rows = (totalHeight - (topHeight + bottomHeight)) % middleHeight;
		if (rows > 0) {
			canvas.drawRegion(texture, 0, topHeight, leftWidth, rows, x, drawY, 0);
			canvas.drawRegion(texture, texture.width - rightWidth, topHeight, rightWidth, rows, (x + totalWidth) - rightWidth, drawY, 0);
			drawY += rows;
		}
		// When the box is narrower than both corners, the corners share the shortfall; totalWidth
		// 100 with 80+80 gives left 50 and right 50. The edge loops above are skipped in that case
		// because their counts are zero or negative.
		if (totalWidth < leftWidth + rightWidth) {
			leftWidth -= ((leftWidth + rightWidth) - totalWidth) / 2;
			rightWidth = totalWidth - leftWidth;
			drawX = x + leftWidth;
		}
		if (totalHeight < topHeight + bottomHeight) {
			topHeight -= ((topHeight + bottomHeight) - totalHeight) / 2;
			bottomHeight = totalHeight - topHeight;
			drawY = y + topHeight;
		}
		// Corners are drawn last so they sit on top of the edge strips.
		canvas.drawRegion(texture, 0, 0, leftWidth, topHeight, x, y, 0);
		canvas.drawRegion(texture, texture.width - rightWidth, 0, rightWidth, topHeight, drawX, y, 0);
		canvas.drawRegion(texture, 0, texture.height - bottomHeight, leftWidth, bottomHeight, x, drawY, 0);
		canvas.drawRegion(texture, texture.width - rightWidth, texture.height - bottomHeight, rightWidth, bottomHeight, drawX, drawY, 0);
	}

	/*==================================================================================================================================================================
		[ 背景を読み込み ]
	==================================================================================================================================================================*/
	public void loadBackground(boolean refresh) {
		// Textures are reloaded only when images[43] is missing or a refresh is asked. All 12
		// parts and images[55] are released first, so an unmatched counters[14] value leaves them
		// null.
		if (images[43] == null || refresh) {
			for (int i = 0; i < 12; i++) {
				if (images[backgroundParts[i]] != null) {
					input.releaseTexture(images[backgroundParts[i]]);
				}
				images[backgroundParts[i]] = null;
			}
			if (images[55] != null) {
				input.releaseTexture(images[55]);
			}
			images[55] = null;
			highRes = false;
			if (counters[16] != 0) {
				highRes = true;
			}
			backgroundIndex = counters[16];
			// The middle index of backgroundImageNames picks the set: 0 is normal, 1 is the event
			// day, and 2 to 4 are for counters[14] values 1 to 3. Case 2 never loads images[55].
			switch (counters[14]) {
				case 0:
					if (isEventDay) {
						for (int i = 0; i < 12; i++) {
							images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][1][i]);
						}
						if (!highRes) {
							images[55] = input.loadTexture("sysimg_haikei_engawa_snow");
						}
					} else {
						for (int i = 0; i < 12; i++) {
							images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][0][i]);
						}
						if (!highRes) {
							images[55] = input.loadTexture("sysimg_haikei_engawa");
						}
					}
					break;
				case 1:
					for (int i = 0; i < 12; i++) {
						images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][2][i]);
					}
					if (backgroundIndex == 0) {
						images[55] = input.loadTexture("sysimg_haikei_wa_engawa");
					} else {
						images[55] = input.loadTexture("sysimg_haikei_wa_s_engawa");
					}
					break;
				case 2:
					for (int i = 0; i < 12; i++) {
						images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][3][i]);
					}
					break;
				case 3:
					for (int i = 0; i < 12; i++) {
						images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][4][i]);
					}
					if (backgroundIndex == 0) {
						images[55] = input.loadTexture("sysimg_haikei_mo_engawa");
					} else {
						images[55] = input.loadTexture("sysimg_haikei_mo_s_engawa");
					}
					break;
			}
		}
	}

	/*==============================================================
		[ 猫存在判定 ]
	==============================================================*/
	public boolean isOccupied(int x) {
		return catData[x][2] > 0;
	}

	@Override
	public void onResume() {
		if (cat != null) {
			cat.resume();
		}
		// Clearing the flag first makes the restart run once per resume.
		if (initialized) {
			initialized = false;
			isTransitioning = true;
			curProc = 2;
			nextProc = 2;
			state = 0;
			stateTimer = 0;
			spriteManager.reset();
			restartScene();
		}
	}

	/*==================================================================================================================================================================
		[ アイコンを描画 ]
	==================================================================================================================================================================*/
	public void drawIcon(int x, float drawX, float drawY, int iconSet) {
		canvas.drawRegion(images[iconImageIds[iconSet]], (frameDelays[iconSet * 3] * x), 0, frameDelays[iconSet * 3], frameDelays[iconSet * 3 + 1], drawX, drawY, 12);
	}

	/*==================================================================================================================================================================
		[ 商品画像を更新 ]
	==================================================================================================================================================================*/
	public void updateGoodsRange(int imageIndex, int srcRectX, int srcRectY) {
		// A negative count means "to the end of the row", and the range is always clipped to the
		// row length.
		if (srcRectY < 0) {
			srcRectY = catImgIds[imageIndex].length;
		}
		for (int i = srcRectX; i < catImgIds[imageIndex].length && i < srcRectX + srcRectY; i++) {
			loadSysImage(imageIndex, i);
		}
	}

	/*==================================================================================================================================================================
		[ サウンドを再生 ]
	==================================================================================================================================================================*/
	public void showSubtitle(String name) {
		// If the same sound is already current, it is not restarted; only the volume is set back
		// to 100.
		if (sound.currentName != null && sound.currentName.equals(name)) {
			sound.setVolume(100, 0);
		} else {
			sound.play(name, 0);
		}
	}

	/*==================================================================================================================================================================
		[ データ保存 ]
	==================================================================================================================================================================*/
	public void saveGame(boolean force) {
		// This flag blocks a nested call while a save is running; it is cleared on both paths, so
		// a new call can save again.
		if (!dragging) {
			dragging = true;
			// The save layout uses fixed offsets in a 50000-byte buffer: counters take 19*4=76
			// bytes from 0, timestamps 16 from 200, flagBits 40 from 280, ownedCounts 300 from
			// 320, and slotIds 40 from 620.
			byte[] saveData = new byte[50000];
			if (isFlagSet(10) || force) {
				int offset = 0;
				timestamps[0] = System.currentTimeMillis();
				counters[7] = (int)timeStamp;
				counters[8] = counterB;
				counters[10] = scrollX;
				for (int i = 0; i < 19; i++) {
					Resources.putValue(counters[i], saveData, offset + i * 4, 4);
				}
				offset = 200;
				for (int i = 0; i < 2; i++) {
					Resources.putValue(timestamps[i], saveData, offset + i * 8, 8);
				}
				offset = 280;
				for (int i = 0; i < 10; i++) {
					Resources.putValue(flagBits[i], saveData, offset + i * 4, 4);
				}
				offset = 320;
				for (int i = 0; i < 300; i++) {
					Resources.putValue(ownedCounts[i], saveData, offset + i * 1, 1);
				}
				offset = 620;
				for (int i = 0; i < 10; i++) {
					Resources.putValue(slotIds[i], saveData, (offset + i * 4), 4);
				}
				// Each of the 150 catData rows stores 9 shorts (18 bytes) in a 20-byte stride, so
				// this block ends at 660+3000=3660; catSubTable then adds 100*20=2000.
				offset = 660;
				for (int i = 0; i < 150; i++) {
					for (int j = 0; j < 9; j++) {
						Resources.putValue(catData[i][j], saveData, (offset + j * 2), 2);
					}
					offset += 20;
				}
				for (int i = 0; i < 100; i++) {
					for (int j = 0; j < 4; j++) {
						Resources.putValue(catSubTable[i][j], saveData, (offset + j * 2), 2);
					}
					offset += 20;
				}
				// Each cat takes 2+1+1+100+30=134 bytes: id count, two ages, the first 100
				// catFlags entries and a 30-byte label slot.
				for (int i = 0; i < 150; i++) {
					Resources.putValue(catIds2[i], saveData, offset, 2);
					offset += 2;
					Resources.putValue(catAges[i], saveData, offset++, 1);
					Resources.putValue(catAges2[i], saveData, offset++, 1);
					for (int j = 0; j < 100; j++) {
						Resources.putValue(catFlags[i][j], saveData, offset, 1);
						offset++;
					}
					Resources.putString(catLabels[i], saveData, offset);
					offset += 30;
				}
				for (int i = 0; i < 150; i++) {
					Resources.putValue(cachedSlots[i], saveData, offset++, 1);
					Resources.putValue(albumBits[i][0], saveData, offset++, 1);
				}
				for (int i = 0; i < 150; i++) {
					Resources.putValue(catTimes[i], saveData, offset, 8);
					offset += 8;
				}
				for (int i = 10; i < 30; i++) {
					Resources.putValue(slotIds[i], saveData, offset + i * 4, 4);
				}
				offset += 80;
				// Everything after this point shifts by 210 bytes depending on counters[0], so a
				// reader must apply the same condition to find later fields.
				if (counters[0] >= 3) {
					for (int i = 10; i < 50; i++) {
						Resources.putValue(flagBits[i], saveData, offset + i * 4, 4);
					}
					offset += 160;
					Resources.putString(lastAikotoba, saveData, offset);
					offset += 50;
				}
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < 30; j++) {
						Resources.putValue(collection[i][j], saveData, offset + j * 4, 4);
					}
					offset += 120;
				}
				for (int i = 0; i < 5; i++) {
					Resources.putString(labels2[i], saveData, offset);
					offset += 20;
				}
				// Entries 100..199 of each catFlags row are saved here, after all other blocks,
				// one byte each.
				for (int i = 0; i < 150; i++) {
					for (int j = 0; j < 100; j++) {
						Resources.putValue(catFlags[i][j + 100], saveData, offset, 1);
						offset++;
					}
				}
				input.writeFile("savedata_backup", saveData);
				byte[] saveFlag = new byte[10];
				saveFlag[0] = 1;
				// The state file is set to 1 before the main file is written and back to 0 after
				// it, so a 1 left behind marks an interrupted main write while the backup, written
				// just before, holds the same bytes.
				input.writeFile("savedata_file_state", saveFlag);
				input.writeFile("savedata_system", saveData);
				saveFlag[0] = 0;
				input.writeFile("savedata_file_state", saveFlag);
				dragging = false;
			} else {
				dragging = false;
			}
		}
	}

	/*==============================================================
		[ 存在判定 ]
	==============================================================*/
	public boolean hasGoodsItem(int i) {
		return catData[i][3] > 0 || catData[i][2] > 0;
	}

	@Override
	public void onPause() {
		// State is reset on pause only when no transition, end or pending input is active and flag
		// 10 is set.
		if (!isTransitioning && ready && !isDone && !inputPending && isFlagSet(10) && !activity.flagY) {
			resetState();
		}
	}

	public void onButtonPressed(int buttonId) {
		if (buttonId == 4) {
			loadBackground(false);
		} else {
			updateGoodsRange(buttonId, 0, -1);
		}
	}
}
