package jp.co.cymevan.nekoatsume;

import java.util.Calendar;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.Entity;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;

// 游戏主场景
public class GameScreen extends Scene {

	public static final int BUFFER_LEN = 50000;

	public Fader fader;
	public int curProc;
	public int cursorX;
	public int tick;
	public Canvas2 canvas;
	public Resources input;
	public SoundPlayer sound;
	public AnimationPlayer cat;
	public SpriteManager spriteManager;
	public int pendingAction;
	public DialogBox dialogBox;
	public int selectedItemId;
	int scrollX;
	public int counterB;
	int eventDateCount;
	boolean isEventDay;
	boolean isSeasonal;
	private int flagsNow;
	private int flagsPrev;
	private long timeStamp;
	public int dialogOffsetY;
	public int endChoice;
	private int state;
	private int stateTimer;
	private Texture bannerImage;
	private int selectedIndex2;
	private CatInfoPanel goodsMenu;
	private int listSize;
	private int pageIndex;
	private String aikotoba;
	private int fadeDuration;
	private int flagCount;
	private int fadeFrames;
	private int cursorIndex;
	private boolean showOverlay;
	private int menuState;
	private boolean confirmingQuit = false;
	public Entity[] animations = new Entity[1];
	public int[] flagBits = new int[50];
	public byte[] ownedCounts = new byte[300];
	public int[] slotIds = new int[30];
	public boolean[] slotActive = new boolean[30];
	public short[][] catData;
	public String[][] catNames;
	public short[][] catImgIds;
	public int[] imageRefs;
	public AnimationPlayer2[] anims;
	public Texture[] images;
	public NekoSprite[] animators;
	public NekoSprite[] animations2;
	public int[] counters;
	public long[] timestamps;
	public int[][] animFrames;
	public int[] categoryTabIds;
	public int[] catLevels;
	public int[] itemIds;
	public Texture[] itemImages;
	public boolean[] active;
	public int[] catAges;
	public int[][] catTimers;
	public long[] catTimestamps;
	public short[][] itemRecords;
	int[][] eventDates;
	boolean eventEnabled;
	String[] savedNames;
	private boolean busyA;
	private boolean busyB;
	public int cooldown;
	public int[] catValues;
	public int[] catCounts;
	public String[] catLabels;
	public int[] catStates;
	public int[][] catFlags;
	public int[] catModes;
	private int[] cursorPositions;
	private Texture[] cellSprites;
	private String[] goodsNames;
	private int[] goodsPrices;
	private int[][] collection;
	private boolean[] itemOwned;
	private boolean fading;
	private int fadeEnd;
	private String[] infoText;
	private boolean blocked;
	private boolean boxHighlight;
	public boolean confirmDialogOpen;
	private String[] overlayLines;
	private int[] boxPos;
	public GActivity activity;


	public boolean loadSaveData(boolean compressed) {

		String filePath = "savedata_system";
		
		byte[] stateBuf = new byte[10];
		input.loadFile("savedata_file_state", stateBuf, compressed);
		
		// A nonzero first state byte selects the backup. If the backup fails to load, the primary
		// file is tried. If the primary was chosen and fails, there is no retry.
		if (stateBuf[0] != 0) {
			filePath = "savedata_backup";
		}
		
		byte[] buffer = new byte[BUFFER_LEN];
		boolean loaded = input.loadFile(filePath, buffer, compressed);

		// 备份读取失败时退回到主存档
		if (!loaded) {
			if (!filePath.equals("savedata_backup")) {
				return loaded;
			}

			filePath = "savedata_system";
			loaded = input.loadFile(filePath, buffer, compressed);

			if (!loaded) {
				return loaded;
			}
		}

		int offset;
		int i;
		int value;

		for (i = 0; i < 19; i++) {
			counters[i] = Resources.readInt(buffer, i * 4 + 0, 4);
		}

		for (i = 0; i < 2; i++) {
			timestamps[i] = Resources.readLong(buffer, i * 8 + 200, 8);
		}

		for (i = 0; i < 10; i++) {
			flagBits[i] = Resources.readInt(buffer, i * 4 + 280, 4);
		}

		for (i = 0; i < 300; i++) {
			ownedCounts[i] = (byte) Resources.readInt(buffer, i * 1 + 320, 1);
		}

		// Flags 20 and 21 live in flagBits[0], which is already loaded, and the later
		// version-gated read starts at word 10, so these set bits survive.
		if (ownedCounts[95] == 100 && !isFlagSet(20)) {
			setFlag(20);
			setFlag(21);
		}

		for (i = 0; i < 10; i++) {
			slotIds[i] = Resources.readInt(buffer, i * 4 + 620, 4);
		}
		offset = 660;

		for (i = 0; i < 150; i++) {
			for (value = 0; value < 9; ++value) {
				catData[i][value] = (short) Resources.readInt(buffer, value * 2 + offset, 2);
			}
			// Each record has a 20-byte stride but only nine shorts (18 bytes) are read. The block
			// runs from 660 to 3660.
			offset += 20;
		}

		for (i = 0; i < 100; i++) {
			for (value = 0; value < 4; ++value) {
				itemRecords[i][value] = (short) Resources.readInt(buffer, value * 2 + offset, 2);
			}
			offset += 20;
		}

		for (i = 0; i < 150; i++) {
			catValues[i] = Resources.readInt(buffer, offset, 2);
			offset += 2;
			catCounts[i] = Resources.readInt(buffer, offset, 1);
			offset++;
			catStates[i] = Resources.readInt(buffer, offset, 1);
			offset++;

			// Stored state 3 is always remapped to 7 on load.
			if (catStates[i] == 3) {
				catStates[i] = 7;
			}

			// Each cat record is 2 + 1 + 1 + 100 + 30 = 134 bytes, so the whole block is 150 * 134
			// = 20100 bytes.
			for (value = 0; value < 100; ++value) {
				catFlags[i][value] = Resources.readInt(buffer, offset, 1);
				offset++;
			}

			catLabels[i] = Resources.readString(buffer, offset, 30);

			if (catLabels[i] == null) {
				catLabels[i] = "";
			}

			offset += 30;
		}

		for (i = 0; i < 150; i++) {
			catModes[i] = Resources.readInt(buffer, offset, 1);
			offset++;
			catTimers[i][0] = Resources.readInt(buffer, offset, 1);
			offset++;
		}

		for (i = 0; i < 150; i++) {
			catTimestamps[i] = Resources.readLong(buffer, offset, 8);
			offset += 8;
		}

		// Indexing starts at i = 10, so slot 10 is read 40 bytes past offset (offset + 40) and
		// slot 29 at offset + 116.
		for (i = 10; i < 30; i++) {
			slotIds[i] = Resources.readInt(buffer, i * 4 + offset, 4);
		}

		offset += 80;

		// 存档版本3以后才有的数据
		if (counters[0] >= 3) {
			// Same indexing as the slot block: flag word 10 is read at offset + 40. Below version
			// 3 these words keep their current values.
			for (i = 10; i < 50; i++) {
				flagBits[i] = Resources.readInt(buffer, i * 4 + offset, 4);
			}
		}

		// The offset advances whether or not the version-gated block was read, so later blocks
		// keep fixed positions in every version.
		offset += 160;

		if (counters[0] >= 3) {
			aikotoba = Resources.readString(buffer, offset, 50);
		}

		// Below version 3 the previous value is kept, and only a null becomes an empty string.
		if (aikotoba == null) {
			aikotoba = "";
		}

		offset += 50;

		for (i = 0; i < 10; i++) {
			for (value = 0; value < 30; ++value) {
				collection[i][value] = Resources.readInt(buffer, value * 4 + offset, 4);
			}
			offset += 120;
		}

		// 存档版本5以后才有的数据
		if (counters[0] >= 5) {
			for (i = 0; i < 5; i++) {
				savedNames[i] = Resources.readString(buffer, offset, 20);
				offset += 20;
			}
		} else {
			// Older saves still skip the 100 bytes of the five 20-byte names, keeping the offset
			// aligned.
			offset += 100;
		}

		if (counters[0] >= 5) {
			for (i = 0; i < 150; i++) {
				for (value = 0; value < 100; ++value) {
					// These fill indices 100 to 199, so each catFlags row must hold at least 200
					// entries.
					catFlags[i][value + 100] = Resources.readInt(buffer, offset, 1);
					offset++;
				}
			}
		}

		timeStamp = counters[7];
		counterB = counters[8];

		// This must run before scrollX is copied below, or scrollX would get the unforced value.
		if (!isFlagSet(20)) {
			counters[10] = 780;
		}

		scrollX = counters[10];

		return loaded;
	}
	
	@Override
	public void prepare() {
		if (dialogBox != null) {
			dialogBox.update();
		}

		if (input != null) {
			input.updateKeys();
			flagsPrev = flagsNow;
			flagsNow = input.getKeyState();
		}

		// The old proc gets handleStep before curProc moves to the requested one. The reset of
		// state and timer makes the new proc start at its case 0.
		if (cursorX != curProc) {
			handleStep(curProc);
			curProc = cursorX;
			state = 0;
			stateTimer = 0;
		}

		AnimationPlayer2.resetFlags(anims);
	}

	public void releaseImageGroup(int group) {
		for (int i = 0; i < catImgIds[group].length; i++) {
			if (catNames[group][i] != null) {
				short id = catImgIds[group][i];
				// 去掉本组的引用位，没有任何组引用时释放图片
				imageRefs[id] &= 0xffff ^ 1 << group;
				if (imageRefs[id] == 0 && images[id] != null) {
					input.releaseImage(images[id]);
					images[id] = null;
				}
			}
		}
	}

	void releaseGoodsImages(boolean includeSpecial) {
		for (int id = 0; id < 103; id++) {
			if (itemImages[id] == null) {
				continue;
			}

			// Ids 66 to 71 are released only when includeSpecial is true.
			switch (id) {
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				if (includeSpecial) {
					input.releaseImage(itemImages[id]);
					itemImages[id] = null;
				}
				break;
			default:
				input.releaseImage(itemImages[id]);
				itemImages[id] = null;
				break;
			}
		}
	}

	public boolean setFlag(int flag) {
		// flag / 32 picks the word and flag & 31 picks the bit. For example, flag 50 is bit 18 of
		// flagBits[1]. Fifty words cover flags 0 to 1599.
		flagBits[flag / 0x20] |= 1 << (flag & 0x1F);
		return false;
	}

	public boolean clearFlag(int flag) {
		flagBits[flag / 0x20] &= ~(1 << (flag & 0x1F));
		return false;
	}

	// 正数: 该位已置位; 负数: 对应位未置位; 0 总为真
	public boolean isFlagSet(int flag) {
		if (flag == 0) {
			return true;
		}

		if (flag > 0) {
			return (flagBits[flag / 0x20] & (1 << (flag & 0x1F))) != 0;
		}

		// For example, -50 is true when flag 50 is clear.
		int absFlag = flag * -1;
		return ((1 << (absFlag & 0x1F)) & flagBits[absFlag / 0x20]) == 0;
	}

	@Override
	public void update() {
		// Reset every frame, so an action is seen for one update only.
		pendingAction = -1;

		processPendingAdvice();
		syncAnimFlags();

		if (spriteManager != null) {

			spriteManager.enabled = true;
			int choice = spriteManager.pollSelection();

			if (choice >= 0) {
				pendingAction = choice;
			}

			// A fresh key press with flag 10 set overrides any sprite selection for this frame.
			if (justUnlocked() && isFlagSet(10)) {
				pendingAction = 1;
			}
		}

		updateScreen();

		cat.updateFrame(2, this);

		AnimationPlayer2.advanceFrames(anims, -1);
		fader.update();

		if (cooldown > 0) {
			cooldown--;
		}
	}

	@Override
	public void countFrame() {
		tick++;
	}

	@Override
	public void pause() {
	}

	void loadGoodsImages(int phase) {
		input.openArchive(0, "img_goods");

		for (int id = 0; id < 103; ++id) {
			if (itemImages[id] != null) {
				continue;
			}

			// Ids 66 to 71 are loaded only in phase 0, and all other ids only in phase 1. Images
			// already loaded are skipped.
			switch (id) {
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				if (phase != 0) {
					break;
				}
				itemImages[id] = input.loadArchiveImage(0, id);
				break;
			default:
				if (phase != 1) {
					break;
				}
				itemImages[id] = input.loadArchiveImage(0, id);
				break;
			}
		}

		input.closeArchive(0);
	}

	@Override
	public void draw() {
		canvas.setColor(0, 0, 0);
		canvas.clear();

		drawScreen();

		if (spriteManager != null) {
			spriteManager.draw();
		}

		drawPanelCursor();
		drawInputBox();
		drawMessageList();

		// The fader is drawn last so a fade covers all other layers.
		fader.draw(0);

		canvas.present();
	}

	public void updateEventDay() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to compare against stored months 1 to 12.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		isEventDay = false;
		// Only the first eventDateCount rows are checked. Each row holds year, month and day.
		for (int i = 0; i < eventDateCount; i++) {
			if (year == eventDates[i][0] && month == eventDates[i][1] && day == eventDates[i][2]) {
				isEventDay = true;
				break;
			}
		}
	}

	public void updateSeasonal() {
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		isSeasonal = false;
		if (month == 4 || month == 5) {
			isSeasonal = true;
		}
	}

	void drawOverlayIcon() {
		drawTiledBackground(253);
		canvas.drawImage(images[251],
				canvas.width - canvas.offsetX - 28, - canvas.offsetY + 28,
				4);
		
		if (goodsMenu != null) {
			goodsMenu.draw();
		}

		drawButtons();
	}

	public void setNextGProc(int next) {
		// The switch happens in the next prepare(). A pending fadeEnd is used only once and then
		// set to -1.
		cursorX = next;

		if (fadeEnd > 0) {
			fading = true;
			fadeFrames = fadeEnd;
			fadeDuration = fadeEnd;
			fadeEnd = -1;
		}
	}

	public void setSystemMessage(String msg) {
		blocked = true;
		Resources.splitLines(msg, infoText);
		boxHighlight = false;
	}

	public void setYesNo(String msg) {
		showMessage(msg, 0);
	}

	public void loadFlyer() {
		// The previous flyer is released first, so only one flyer image is ever held.
		if (bannerImage != null) {
			input.releaseImage(bannerImage);
			bannerImage = null;
		}

		bannerImage = input.loadImage("flyer_killer_panda");
		confirmingQuit = true;
	}

	// 只保留当前页附近的格子图片，其余释放
	void updateSlotImages() {

		boolean[] inUse = new boolean[150];

		for (int i = 0; i < 150; i++) {

			inUse[i] = false;
		}

		// The window covers 12 entries at 4 per page, from one page back to two pages ahead. Page
		// 2 keeps indices 4 to 15. Indices outside 0 to listSize - 1 are skipped.
		for (int i = -4; i < 8; i++) {
			int index = pageIndex * 4 + i;

			if (index < 0 || index >= listSize) {
				continue;
			}

			int id = cursorPositions[index];
			inUse[id] = true;

			if (cellSprites[id] == null) {
				cellSprites[id] = loadCachedImage(id);
			}

		}
		for (int id = 0; id < 150; id++) {
			if (!inUse[id] && cellSprites[id] != null) {
				input.releaseImage(cellSprites[id]);
				cellSprites[id] = null;
			}
		}
	}

	void updateGoodsMenu() {
		int i;
		switch (state) {
		case 0:
			onButtonPressed(11);
			if (goodsMenu != null) {
				goodsMenu = null;
			}
			goodsMenu = new CatInfoPanel(this, 100, 1, 3);

			goodsMenu.setPosition(26, 120);
			goodsMenu.setSize(520, 214);
			goodsMenu.setGrid(3, 1);
			goodsMenu.setStyle(2);
			goodsMenu.setPadding(12, 12);
			goodsMenu.setAlign(0);
			for (i = 0; i < 4; i++) {
				int id = goodsMenu.addItem(-1, goodsNames[i]);
				goodsMenu.setItemValue(id, 0, i);
				goodsMenu.setItemValue(id, 2, goodsPrices[i]);
			}
			goodsMenu.visible = true;
			goodsMenu.selectable = true;
			goodsMenu.layout();
			goodsMenu.setSelection(0);
			goodsMenu.setDelay(60);
			state++;
			break;
		case 1:
			break;
		case 2:
			if (goodsMenu != null) {
				goodsMenu.handleInput(input);

				int index = goodsMenu.getTapped(input);

				if (index >= 0) {
					// Tapping the goods that are already in use does nothing.
					if (index == counters[14]) {
						return;
					}

					selectedIndex2 = index;

					if (isFlagSet(selectedIndex2 + 50)) {
						sound.play(6);
						setYesNo("【" + goodsNames[selectedIndex2] + "】%r确认吗？");
						state = 20;
					} else {
						sound.play(6);
						setYesNo("【" + goodsNames[selectedIndex2] + "】%r确认购买吗？");
						state = 5;
					}
				}
			}
			switch (pendingAction) {
			case 0:
				showPageMenu(44);
				state = 10;
				return;
			case 1:
				sound.play(0);
				startFade(3, 4, 4);
				spriteManager.setMode(5);
				spriteManager.setCursor(0);
				return;
			default:
				return;
			}
		case 5:
			if (!confirmDialogOpen) {
				state = 2;

				if (endChoice == 0) {
					int price = goodsPrices[selectedIndex2];

					// With the discount counter above zero the price is halved with integer
					// division (25 becomes 12). Affordability is checked against that halved
					// price, and one discount is used up.
					if (counters[15] > 0) {
						price /= 2;
					}

					if (counters[6] < price) {
						sound.play(6);
						setSystemMessage("【金鱼】不足...");
						return;
					}
					setFlag(selectedIndex2 + 50);
					counters[6] -= price;
					if (counters[15] > 0) {
						counters[15]--;
					}
					// A new purchase starts with an empty layout of -1 in all 30 slots.
					for (i = 0; i < 30; ++i) {
						collection[selectedIndex2][i] = -1;
					}
					saveData();
					sound.play(6);
					sound.play(8);
					setSystemMessage("【" + goodsNames[selectedIndex2] + "】%r已购买！");
					state = 6;
				}
			}
			return;
		case 6:
			if (!blocked) {
				sound.play(6);
				setYesNo("【" + goodsNames[selectedIndex2] + "】%r确认吗？");
				state = 20;
			}
			return;
		case 10:
			if (handleTouch()) {
				state = 1;
			}
			return;
		case 20:
			if (!confirmDialogOpen) {
				state = 2;
				if (endChoice == 0) {
					// The current layout is stored under the current goods index before that index
					// changes.
					for (i = 0; i < 30; i++) {
						collection[counters[14]][i] = slotIds[i];
					}
					sound.play(4);
					for (i = 0; i < 30; i++) {
						// Slots 0 and 7 are left as they are. Every other occupied slot is
						// emptied, and cats on it are harvested first.
						if (i != 0 && i != 7) {
							if (slotIds[i] >= 0) {
								for (int j = 0; j < 150; ++j) {
									if (!active[j] || !isOccupied(j) || catData[j][0] != i) {
										continue;
									}
									harvestCat(j, true);
								}
								slotIds[i] = -1;
								slotActive[i] = false;
							}

						}
					}

					for (i = 0; i < flagCount; i++) {
						itemOwned[i] = false;
					}

					counters[14] = selectedIndex2;
					saveData();
					input.releaseImage(images[43]);
					for (i = 0; i < 30; i++) {
						if (i != 0 && i != 7) {
							slotIds[i] = collection[counters[14]][i];
						}
					}
					refreshSlots();
					startFade(3, 4, 4);
					spriteManager.setMode(5);
					spriteManager.setCursor(0);
					return;
				}
			}
			return;
		default:
			return;
		}

		// Reached only from states 0 and 1. Every other state returns, so the buttons are rebuilt
		// once and state lands on 2.
		spriteManager.clear();
		busyA = false;
		busyB = false;
		spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
		state = 2;
	}

	public void drawBanner() {
		// The animation restarts every 300 frames.
		if (tick % 300 == 0) {
			animators[1].play(1, 10);
		}

		animators[1].update();
		animators[1].draw(canvas, 114 - canvas.offsetX, 10 - canvas.offsetY, 0, 0);
	}

	public void refreshSlots() {
		// 释放已不在任何格子中使用的动画
		for (int i = 0; i < 111; ++i) {
			if (animations2[i] == null) {
				continue;
			}

			int j = 0;
			// An animation is kept only if some non-empty slot still points at it through
			// animFrames[id][0].
			while (j < slotIds.length && (slotIds[j] < 0 || animFrames[slotIds[j]][0] != i)) {
				++j;
			}
			if (j < slotIds.length) {
				continue;
			}

			animations2[i].release();
			animations2[i] = null;
		}
		System.gc();
		// Both archives stay open while every slot is set up, then they are closed in reverse
		// order.
		input.openArchive(0, "anm_goods_anime");
		input.openArchive(1, "img_goods_main");

		for (int i = 0; i < slotIds.length; i++) {
			int id = slotIds[i];
			
			if (id < 0) {
				continue;
			}

			setGoodsAnimation(id, true, 0);
		}

		input.closeArchive(1);
		input.closeArchive(0);
		System.gc();
	}

	public void saveBackupSystem() {
		// 50000 * 3 / 5 = 30000, so only the first 30000 bytes of the system file are copied.
		byte[] buffer = new byte[BUFFER_LEN * 3 / 5];
		input.loadFile("savedata_system", buffer, true);
		input.saveFile("savedata_backup_system", buffer);
	}

	public void saveData() {
		saveGame(false);
	}

	// 该键在本帧刚被按下
	public boolean justUnlocked() {
		// This depends on prepare() copying flagsNow into flagsPrev each frame. A key held over
		// several frames is true only on the first one.
		if ((flagsNow & 0x1000000) != 0) {
			if ((flagsPrev & 0x1000000) == 0) {
				return true;
			}
		}
		return false;
	}

	public void updateOverlay() {
		// showOverlay is cleared every frame, so drawOverlay draws only in frames where the dialog
		// was open during update.
		showOverlay = false;

		if (!confirmDialogOpen) {
			return;
		}

		showOverlay = true;

		// Input is ignored until menuState counts down to zero.
		if (menuState > 0) {
			menuState--;
		} else {
			switch (pendingAction) {
			// Action 1 always answers with choice 1. Action 12 takes the choice from the sprite
			// manager.
			case 1:
				spriteManager.setCursor(cursorIndex);
				endChoice = 1;
				confirmDialogOpen = false;
				spriteManager.hide(30);
				spriteManager.hide(31);
				break;
			case 12:
				spriteManager.setCursor(cursorIndex);
				endChoice = spriteManager.getResult(0);
				confirmDialogOpen = false;
				spriteManager.hide(30);
				spriteManager.hide(31);
				break;
			default:
				break;
			}
		}
	}

	public void drawOverlay() {
		if (!confirmDialogOpen || !showOverlay) {
			return;
		}

		canvas.setColorAlpha(0, 0, 0, 64);
		canvas.fillScreen();
		// Alpha is reset to opaque before the box and text, so only the screen fill is dimmed.
		canvas.setColorAlpha(0, 0, 0, 255);
		canvas.drawImage(images[317], boxPos[0], boxPos[1] + dialogOffsetY, 0);
		canvas.setFontSize(30);

		for (int i = 0; i < 4; i++) {
			// Empty lines are skipped, but all four entries must be non-null.
			if (!overlayLines[i].equals("")) {
				canvas.drawString(overlayLines[i], boxPos[0] + 48, boxPos[1] + 36 + i * 36 + dialogOffsetY, 0);
			}
		}

		showOverlay = false;
	}
}
