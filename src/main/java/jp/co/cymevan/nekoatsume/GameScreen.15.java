package jp.co.cymevan.nekoatsume;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.ResourceLoader;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;

/**
 * Game scene state. Cat arrays are indexed 0 to 149 and slot arrays 0 to 29. A slotIds entry of -1
 * marks an empty slot.
 */
public class GameScreen extends Scene {

	public int cursorX;
	public int tick;
	public Canvas2 canvas;
	public ResourceLoader input;
	public SoundPlayer sound;
	public SpriteManager spriteManager;
	public Random random;
	public NekoSprite bgSprite;
	int scrollX;
	int catSlot;
	public int counterB;
	public boolean closing;
	CatInfoPanel albumGrid;
	int albumPageIndex;			//アルバム画面のページ
	int albumPageCount;
	CatInfoPanel extraMenu;
	int pendingCategory;

    private int deltaSn;
    private int deltaGn;
    private int aikotobaCode;
    private int aikotobaFlag;
    private String dataString;

	private boolean hasPendingDialog;
	private int panelMode;
    private int listSize;
    private int listIndex2;
	private int cardCount;
    private int aikotobaValue;
	private Texture flyerImageB;
	private int cameraMode;
	private int cameraIndex;
	private int hitCount = 0;
	private float albumScale2 = 1.5f;

	public byte ownedCounts[] = new byte [300];
	public int slotIds[] = new int [30];
    public boolean slotActive[] = new boolean[30];
    public short catData[][];
    public String catNames[][];
	public short catImgIds[][];
    public int catIds[];
	public Texture images[];
	public NekoSprite animations2[];
	public int counters[];
	public String itemNames[];
	public int animGroups[];
	public int idleTimes[];
	public boolean active[];
	public String nekoNames[];
	public short frameIds[];
	public int catLevels[];
	public int albumBits[][];
	public int albumCounts[];
    public short catSubTable[][];
	boolean loaded3;
    int currentSlot;
	private int gridSize[];
    private int[] sizes;
    private boolean busyA;
    private boolean busyB;
    private int layoutPairs[][];
    private int layoutTriples[][][];
    private boolean adviceShown;
    private int[][][] anchorTable;
    private int[][][] patterns;
    int currentPageId;
    public int catIds2[];
    public String catLabels[];
    public int catPhotoCounts[];
    public int catFlags[][];
    public int cachedSlots[];
    private int cursorPositions[];
    private Texture cellSprites[];
    private int cardSizes[][];
	private float spriteRects[][];
    private int easingIds[];
    private String aikotobaWord;
    private String aikotobaHint;
    private int bestUseIndices[];
	private int advice;
	private int delayTimer;
	private String gaugeLabels[];
	public GActivity activity;

	private void placeSprites(boolean imm) {
	        cardCount = 0;
	        hitCount = 0;
	        for (int slot = 0; slot < slotIds.length; ++slot) {
	            if (slotIds[slot] < 0) continue;
	            for (int count0 = 0; count0 < idleTimes[slotIds[slot]]; ++count0) {
	                for (int cat = 0; cat < 150; ++cat) {
	                    // Only the first matching cat is taken (break below), so each slot
	                    // position gets at most one card. Cats whose animation is not loaded are
	                    // skipped.
	                    if (!isOccupied(cat) || catData[cat][0] != slot || catData[cat][1] != count0 || animations2[animGroups[slotIds[slot]]] == null) continue;
	                    Rect spRect = animations2[animGroups[slotIds[slot]]].getFrameRect(4 + catData[cat][1], 0, 0);
	                    // Card rect is 300 x 200, centred on the anchor plus the frame's left and
	                    // top, and raised by 20.
	                    spriteRects[cardCount][2] = 300.0f;
	                    spriteRects[cardCount][3] = spriteRects[cardCount][2] * 2.0f / 3.0f;
	                    spriteRects[cardCount][0] = anchorTable[counters[14]][slot][0] + spRect.left - spriteRects[cardCount][2] / 2.0f;
	                    spriteRects[cardCount][1] = spRect.top + anchorTable[counters[14]][slot][1] - spriteRects[cardCount][3] / 2.0f - 20.0f;
	                    easingIds[cardCount] = cat;
	                    // 80 x 80 tap button centred in the card: x = rect x + 150 - 40. Ids start
	                    // at 12, and setModeCamera removes only ids 12 to 27.
	                    spriteManager.addButton(12 + cardCount, 1000, 1000, -1, null, (int)spriteRects[cardCount][0] + (int)spriteRects[cardCount][2] / 2 - 40, (int)spriteRects[cardCount][1] + (int)spriteRects[cardCount][3] / 2 - 40, 40 + 40, 40 + 40, 10 + 11, cardCount);
	                    if (imm) {
	                        spriteManager.setButtonEffect(12 + cardCount, 24);
	                    }
	                    ++cardCount;
	                    ++hitCount;
	                    break;
	                }
	            }
	        }
	    }
	private boolean getCheckAikotobaNiboshi() {
	        boolean bl;
	        // Codes of 100 and above are refused while aikotobaFlag is nonzero. Codes 1 to 99 work
	        // once each, tracked by flag 500 + code. Code 0 has no check.
	        if (this.aikotobaCode >= 100) {
	            if (this.aikotobaFlag != 0) {
	                bl = false;
	                return bl;
	            }
	        } else if (this.aikotobaCode != 0) {
	            if (this.isFlagSet(500 + this.aikotobaCode)) {
	                bl = false;
	                return bl;
	            }
	            // Set before the counters change so the saveData below stores the flag together
	            // with the reward.
	            this.setFlag(500 + this.aikotobaCode);
	        }
	        this.counters[5] = this.counters[5] + this.deltaSn;
	        this.counters[6] = this.counters[6] + this.deltaGn;
	        this.saveData();
	        bl = true;
	        return bl;
	    }

    private int getConResNextInt() {
        int n = 0;
        // Reads the field before the next comma. With no comma it returns 0 and leaves dataString
        // as is. A field that does not parse also returns 0 and is not consumed. Example:
        // "1,abc,5,hint," yields 1 and leaves "abc,5,hint,".
        int n2 = this.dataString.indexOf(",");
        if (n2 >= 0) {
            String tmp = this.dataString.substring(0, n2);
            try {
                n = Integer.parseInt(tmp);
            }
            catch (Exception e) {
                return n;
            }
            this.dataString = this.dataString.substring(n2 + 1);
        }
        return n;
    }

    private String getConResNextString() {
        String output = null;
        String tmp = this.dataString;
        // Returns null when no comma is left, so the last field must also end with a comma to be
        // read.
        int point = tmp.indexOf(",");
        if (point >= 0) {
            output = tmp.substring(0, point);
            this.dataString = tmp.substring(point + 1);
        }
        return output;
    }

    private void getTodayAikotoba() {
        this.aikotobaWord = "";
        // Fields are read in order: marker, word, value, hint. Only a leading 1 fills them.
        // Otherwise aikotobaWord stays empty, and value and hint keep their previous values.
        if (this.dataString != null && !this.dataString.equals("") && this.getConResNextInt() == 1) {
            this.aikotobaWord = this.getConResNextString();
            this.aikotobaValue = this.getConResNextInt();
            this.aikotobaHint = this.getConResNextString();
        }
    }
    private int indexOfValue(int index, int n) {
        int value = -1;
        for (int i = 0;i < catImgIds[index].length;i++) {
            if (catImgIds[index][i] != n) continue;
            value = i;
            break;
        }
        return value;
    }
    private boolean deleteImageFile(String filename) {
        boolean ret = false;
        try {
            String dir = String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath()) + "/";
            String pathName = String.valueOf(dir) + filename + ".png";
            File fl = new File(pathName);
            fl.delete();
            ret = true;
        } catch (Exception exception) {
        }
        return ret;
    }
    private String buildImageKey(int index, int n) {
        String str;
        if (n < 0) {
        	int slot = this.findFreeImageSlot(index);
            // Adding 100000 gives the same digit count for every index below 900000. Index 5 with
            // n 3 yields "nk100005_3".
            str = "nk" + (index + 100000) + "_" + slot;
        } else {
            str = "nk" + (index + 100000) + "_" + n;
        }
        return str;
    }
	
    /**
	 * 画面を換える前にいらない画像を削除する
	 */
	private void handleStep(int step) {
		switch (step) {
		case 3:
			// Slot group 4 stays loaded when cursorX is 11 (and in step 11 when cursorX is 3).
			if( cursorX != 11 ){
				this.releaseSlotImages(4);
			}
			spriteManager.clear();
			break;
		case 4:
			this.releaseSlotImages(6);
			this.releaseSlotImages(14);
			
			for (int i=0; i < 150; i++ ) {
	    	    if( this.active[i] && this.cellSprites[i] != null) {
	    	        input.release(this.cellSprites[i]);
	    	        this.cellSprites[i] = null;
	    	    }
	    	}
			break;
		case 5:
			this.releaseSlotImages(14);
			break;
		case 6:
			this.releaseSlotImages(3);
			this.releaseGoodsImages(false);
			break;
		case 7:
			this.releaseSlotImages(15);
			this.releaseExtraImages();
			break;
		case 8:
			this.releaseSlotImages(3);
			this.releaseSlotImages(4);
			this.releaseSlotImages(17);
			this.releaseGoodsImages(false);
			break;
		case 10:
			this.releaseSlotImages(2);
			this.releaseSlotImages(16);
			break;
		case 11:
			if( cursorX != 3 ){
				this.releaseSlotImages(4);
			}
			spriteManager.clear();
			break;
		case 12:
			this.releaseSlotImages(4);
			this.releaseSlotImages(17);
			this.releaseGoodsImages(false);
			break;
		case 13:
			this.releaseSlotImages(5);
			break;
		case 14:
			this.releaseSlotImages(13);
			break;
		case 15:
			this.releaseSlotImages(11);
			break;
		default:
			break;
		}
	}
	
    private boolean imageFileExists(String filename) {
        boolean ret = false;
        try {
            String dir = String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath()) + "/";
            String pathName = String.valueOf(dir) + filename + ".png";
            File fl = new File(pathName);
            ret = fl.exists();
        } catch (Exception exception) {
        }
        return ret;
    }

	/**
	 * 食べ物の状態を返す
	 * @return -1	空、-2	使い切った
	 */
	private int getProgressLevel(int n) {
		int slotIndex = 0;
		if( n == 1 ){
			slotIndex += 7;
		}
		
		int level = -1;
		
		switch( slotIds[slotIndex] ){
		case 98:
			level = 1;
			break;
		case 1:
			level = 2;
			break;
		case 2:
			level = 3;
			break;
		case 96:
			level = 4;
			break;
		case 90:
			level = 5;
			break;
		case 0:
			level = 0;
			break;
		}
		
		// Capacity is gridSize[level] * 12, so with gridSize 5 the food is used up once the
		// counter reaches 60. Item ids outside the switch leave level at -1.
		if( level >=0 && counters[sizes[n]] >= (gridSize[level] * 12) ) {
			// 食料を使い切った
			level = -2;
		}
		return level;

	}
    private void addToMediaStore(String name) {
        ContentValues vl = new ContentValues();
        ContentResolver cr = this.activity.getContentResolver();
        vl.put("mime_type", "image/png");
        vl.put("_data", name);
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vl);
    }

	/**
	 * システムから画像を取り込む
	 */
	private boolean loadSysImage(int cat, int i) {
		
		int n;
		boolean ret = false;
		if( catNames[cat][i] != null ){
			
			n = catImgIds[cat][i];
			
			// Java uses only the low five bits of a shift count, so cat must be below 32 to get
			// its own bit. The bit is set even when the texture is already loaded.
			catIds[n] |= (1<<cat);
		    if (images[n] == null) {
		    	String tmp = "sysimg_" + catNames[cat][i];
		        images[n] = this.input.loadTexture(tmp);
		        ret = true;
		    } 
		}
		return ret;
	}
    private float getRemainingRatio(int n) {
        float ratio = 0f;
        int slotIndex = 0;
        if( n == 1 ){
        	slotIndex += 7;
        }
        			
        int level = -1;
        switch (this.slotIds[slotIndex]) {
            case 98: {
                level = 1;
            	break;
            }
            case 1: {
                level = 2;
            	break;
            }
            case 2: {
                level = 3;
            	break;
            }
            case 96: {
                level = 4;
            	break;
            }
            case 90: {
                level = 5;
            	break;
            }
            case 0: {
                level = 0;
            	break;
            }
        }
        if (level >= 0) {
            if (this.counters[sizes[n]] >= this.gridSize[level] * 12) {
                ratio = 0f;
            } else {
                // Share still left, e.g. capacity 60 with 15 used gives 0.75. Unknown item ids and
                // used-up food both give 0.
                ratio = (float)(this.gridSize[level] * 12 - this.counters[sizes[n]]) / (float)(this.gridSize[level] * 12);
            }
        }
        return ratio;
    }

    private boolean hasImageFile(String filename) {
        return this.imageFileExists(filename);
    }


    private void removeEntry(int n) {
        int n2 = n;
        // Rows n+1 to 99 move up by one and row 99 keeps its old contents, so catSubTable needs at
        // least 100 rows.
        while (n2 < 99) {
            int n3 = 0;
            while (n3 < 4) {
                this.catSubTable[n2][n3] = this.catSubTable[n2 + 1][n3];
                ++n3;
            }
            ++n2;
        }
        --this.counterB;
    }

    private byte[] readImageBytes(String filename) {
    	FileInputStream fileStream = null;
        byte[] buffer = null;
        try {
            String dir = String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath()) + "/";
            String pathName = String.valueOf(filename) + ".png";
            pathName = String.valueOf(dir) + pathName;
            fileStream = new FileInputStream(pathName);
            BufferedInputStream is = new BufferedInputStream(fileStream);
            int size = fileStream.available();
            // Buffer size comes from available(). An empty file returns null, as does any error.
            if (size > 0) {
                buffer = new byte[size];
                is.read(buffer);
                fileStream.close();
            }
        } catch (Exception exception) {
            Log.e("Error", "" + exception.toString());
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception exception) {
                }
            }
        }
        return buffer;
    }


    /**
	 * 検索条件にマッチする猫を探す
	 * @param n
	 * @return
	 */
	private int findSlotByCode(int n) {
	    int n2 = -1;
	    int cur = 0;
	    while (cur < 150) {
	        if (this.active[cur] && this.isOccupied(cur) && this.catData[cur][4] == n) {
	            n2 = cur;
	            break;
	        }
	        ++cur;
	    }
	    return n2;
	}
    /**
     * 最新の更新アイテムをリスト管理しておく
     */
    private void addRecentName(String name) {
        // Stops recording after 100 names, so gaugeLabels needs at least 100 entries.
        if (this.delayTimer != 100) {
            this.gaugeLabels[this.delayTimer] = name;
            ++this.delayTimer;
        }
    }

	/**
	 * 背景のねこアニメを構築する
	 * @param index
	 */
	private void buildNekoSprite(int index) {
		if( bgSprite != null ){
			bgSprite.release();
			bgSprite = null;
		}
    	bgSprite = new NekoSprite(this.input);
    	// Indexes of 100 and above take both texture and animation from the special packs by
    	// frameIds[index]. The others use their own pack's texture 35 and the shared animation 44.
    	// Pack 0 is closed after each fetch, so only one pack is open at a time.
    	if( index >= 100){
        	input.openPack(0, "img_neko_special");
    		bgSprite.setTexture(input.getTexture(0, frameIds[index]));
    		input.closePack(0);
    		input.openPack(0, "anm_neko_special");
    		bgSprite.setAnimation(input.getAnimation(0, frameIds[index]), 0);
    		input.closePack(0);
        	bgSprite.setMode(2);
    	}
    	else{
	    	input.openPack(0, nekoNames[index]);
			bgSprite.setTexture(input.getTexture(0, 35));
			input.closePack(0);
			
			int nAni = 44;
			input.openPack(0, "anm_neko");
			bgSprite.setAnimation(input.getAnimation(0, nAni), 0);
			input.closePack(0);
        	bgSprite.setMode(0);
    	}
	}
	
	/**
	 * 画面下のメッセージ
	 * @param n
	 */
	private void showConfirmDialog(int n) {
	    String txt;
	    // Slot 0 or 7, depending on currentSlot. A different item asks to change. The same item
	    // asks to refill when it is item 0 or used up, and otherwise to make a new one. For item 0
	    // getProgressLevel is not called.
	    if (n != this.slotIds[this.currentSlot * 7]) {
	        txt = String.valueOf(this.itemNames[n]) + "%r确认变更吗？";
	    } else {
	        int level;
	        if (n == 0 || (level = this.getProgressLevel(this.currentSlot)) == -2) {
	            txt = String.valueOf(this.itemNames[n]) + "%r要补充吗？";
	        } else {
	            txt = String.valueOf(this.itemNames[n]) + "%r要做新的吗？";
	        }
	    }
	    this.showMessage(txt, 140);
	    this.adviceShown = true;
	    // Kept for when the answer to the message comes back.
	    this.catSlot = this.currentSlot * 7;
	    this.pendingCategory = n;
	}

	/**
	 * モーダルウィンドウの表示フラグをセット
	 * @param n
	 */
	private void setPendingId(int n) {
	    this.hasPendingDialog = true;
	    this.panelMode = n;
	}

	/**
	 * メニューの表示
	 * @param n
	 */
	private void showPageMenu(int n) {
	    this.sound.playSe(6);
	    this.spriteManager.removeButton(0);
	    this.spriteManager.openMenu(5);
	    this.spriteManager.addButton(10, 226, 226, -1, null, 10 - this.canvas.offsetX, 10 - this.canvas.offsetY, 122, 128, 1, 0);
	    int cur = 0;
	    while (cur < 9) {
	        if (this.layoutPairs[cur][0] >= 0 && (cur != 9 || this.isFlagSet(20))) {
	            // 3-column grid with 133 x 132 cells starting at x 140, y 292. Entry 5 sits at
	            // column 2, row 1, which is x 406, y 424. Button ids are 11 + cur.
	            this.spriteManager.addButton(11 + cur, this.layoutPairs[cur][0], this.layoutPairs[cur][0], -1, null, cur % 3 * 133 + 140, cur / 3 * 132 + 294 - 63 + 61, 116, 122, this.layoutPairs[cur][1], 0);
	            if (this.layoutPairs[cur][1] == n) {
	                this.spriteManager.enabled[11 + cur] = false;
	            }
	            if (this.isFlagSet(2)) {
	                if (cur == 1 || cur == 6) {
	                    // cur must be advanced before continue, or the loop never ends. With flag
	                    // 2 only entries 1 and 6 stay enabled, and with flag 3 only 2 and 6.
	                    ++cur;
	                    continue;
	                }
	                this.spriteManager.enabled[11 + cur] = false;
	            }
	            if (this.isFlagSet(3) && cur != 2 && cur != 6) {
	                this.spriteManager.enabled[11 + cur] = false;
	            }
	        }
	        ++cur;
	    }
	    if (this.random.nextInt(8) == 0 && this.isFlagSet(10) && this.closing) {
	        this.spriteManager.addImageButton(29, this.flyerImageB, this.flyerImageB, null, null, 440, 185, 92, 92, true, 43, 0);
	    }
	    this.currentPageId = n;
	    this.busyA = true;
	}

	/**
	 * サブメニューの表示
	 * @param n
	 */
	private void showSubMenu(int n) {
	    this.sound.playSe(6);
	    this.spriteManager.openMenu(6);
	    this.spriteManager.addButton(10, 226, 226, -1, null, 10 - this.canvas.offsetX, 10 - this.canvas.offsetY, 122, 128, 1, 0);
	    int cur = 0;
	    while (cur < 4 && this.layoutTriples[n][cur][0] >= 0) {
	        // Same spacing as the page menu, shifted by 66 to start at x 206, y 358. Entry 3 is at
	        // x 339, y 490.
	        this.spriteManager.addButton(20 + cur, this.layoutTriples[n][cur][0], this.layoutTriples[n][cur][0], -1, null, cur % 2 * 133 + 140 + 66, cur / 2 * 132 + 294 - 63 + 61 + 66, 116, 122, this.layoutTriples[n][cur][1], 0);
	        if (this.layoutTriples[n][cur][1] == this.currentPageId) {
	            this.spriteManager.enabled[20 + cur] = false;
	        }
	        ++cur;
	    }
	    // Empty cells get a filler button with image 225 and action -1, so the 2 x 2 grid always
	    // has four buttons, ids 20 to 23.
	    while (cur < 4) {
	        this.spriteManager.addButton(20 + cur, 225, 225, -1, null, cur % 2 * 133 + 140 + 66, cur / 2 * 132 + 294 - 63 + 61 + 66, 116, 122, -1, 0);
	        ++cur;
	    }
	    this.busyB = true;
	}

	/**
	 * キャッシュした画像を取り出す
	 * @param cat
	 * @return
	 */
	private Texture loadCachedImage(int cat) {
	    Texture result = null;
	    // cachedSlots holds slot + 1, with 0 for none. A failed load resets it to 0.
	    if (this.cachedSlots[cat] != 0) {
	        result = this.loadImage(this.buildImageKey(cat, this.cachedSlots[cat] - 1));
	        if (result == null) {
	            this.cachedSlots[cat] = 0;
	        }
	    }
	    return result;
	}

	/**
	 * ヘッドに表示される文字列を定義
	 * @param n
	 */
	private void setAdvice(int n) {
	    this.advice = n;
	}

	
	/**
	 * アルバムのページリストを構築
	 * @param n
	 */
	private void setAlbumPageList(int n) {
	    int bc = 0;
	    int limit = 64;
	    int cur = 0;
	    while (cur < limit) {
	        // Counts set bits over the 64 bits in albumBits[n][0] and [1].
	        if ((this.albumBits[n][cur / 32] & 1 << cur % 32) != 0) {
	            ++bc;
	        }
	        ++cur;
	    }
	    // Six photos per page, rounded up: 13 photos give 3 pages, and 0 give 0.
	    this.albumPageCount = (bc + 5) / 6;
	    this.albumCounts[n] = bc;
	    // Moves back one page when the current one no longer exists, e.g. after its last photo is
	    // removed.
	    if (this.albumPageIndex >= this.albumPageCount) {
	        --this.albumPageIndex;
	    }
	    if (this.albumPageIndex < 0) {
	        this.albumPageIndex = 0;
	    }
	    this.albumGrid = new CatInfoPanel(this,this.albumPageCount , 1, 1);
	    this.albumGrid.setPosition(-this.canvas.offsetX, -this.canvas.offsetY);
	    this.albumGrid.setSize(this.canvas.width, this.canvas.height);
	    this.albumGrid.setGrid(1, 1);
	    this.albumGrid.setStyle(0);
	    this.albumGrid.setMargin(0, 0);
	    this.albumGrid.setScrollMode(1);
	    int d0 = 0;
	    while (d0 < this.albumPageCount) {
	        int item = this.albumGrid.addItem(-1, "网页1");
	        this.albumGrid.setItemData(item, 0, d0);
	        ++d0;
	    }
	    this.albumGrid.visible = true;
	    this.albumGrid.scrollRate = 1.0f;
	    this.albumGrid.scrollStep = 32.0f;
	    this.albumGrid.scrollFrames = 31;
	    this.albumGrid.displayScale = this.albumScale2;
	    this.albumGrid.build();
	    this.albumGrid.selectItem(this.albumPageIndex);
	    this.albumGrid.scrollTo(this.albumPageIndex);
	}

    private void setGetUseItemBest(int n) {
        int[] counts = new int[]{0, 0, 0};
        this.bestUseIndices[0] = -1;
        this.bestUseIndices[1] = -1;
        this.bestUseIndices[2] = -1;
        int i = 0;
        while (i < 200) {
            if (this.catFlags[n][i] != 0) {
                int j = 0;
                while (j < 3) {
                    // Keeps the indices of the three largest positive values, largest first. An
                    // equal value goes ahead of the one already held, so the later index wins
                    // ties. Unfilled places stay -1.
                    if (counts[j] > this.catFlags[n][i]) {
                        ++j;
                        continue;
                    }
                    for (int k = 2; k > j; --k) {
                        this.bestUseIndices[k] = this.bestUseIndices[k - 1];
                        counts[k] = counts[k - 1];
                    }
                    this.bestUseIndices[j] = i;
                    counts[j] = this.catFlags[n][i];
                    break;
                }
            }
            ++i;
        }
    }

    private void setModeCamera(int n) {
        int i;
        this.cameraMode = n;
        if (n == 0) {
            this.spriteManager.removeButton(11);
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.placeSprites(false);
        } else if (n == 2) {
            this.spriteManager.removeButton(11);
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.cardCount = 1;
            // This moves the stored rect itself, so each call into mode 2 shifts it again by -80 -
            // scrollX before clamping.
            this.spriteRects[this.cameraIndex][0] = this.spriteRects[this.cameraIndex][0] + (float)(-80 - this.scrollX);
            this.clampSpriteRect(this.cameraIndex);
            this.spriteManager.addButton(12, 1000, 1000, -1, null, (int)this.spriteRects[this.cameraIndex][0], (int)this.spriteRects[this.cameraIndex][1], (int)this.spriteRects[this.cameraIndex][2], (int)this.spriteRects[this.cameraIndex][3], 10 + 11, 0);
        } else if (n == 1) {
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.spriteManager.addButton(11, 1000, 1000, -1, null, - this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, 10 + 10, 0);
        } else if (n == 3) {
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.spriteManager.addButton(11, 1000, 1000, -1, null, - this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, 10 + 23, 0);
        }
    }

    private void updateAlbumBits(int n) {
        this.albumBits[n][0] = 0;
        this.albumBits[n][1] = 0;
        // Cats below 140 keep up to 18 photos, the others up to 64, which is all the two ints of
        // albumBits can hold.
        int end = n < 140 ? 18 : 64;
        int j = 0;
        // Compacts the album so photos fill slots 0, 1, 2... with no gaps. Each missing slot j
        // takes the first later file k. Example: files at 0 and 2 become 0 and 1, and bits 0 and 1
        // are set. The slot left empty at k is filled again when the loop reaches it.
        while (j < end) {
            if (!this.imageFileExists(this.buildImageKey(n, j))) {
                int k = j + 1;
                while (k < end) {
                    if (this.imageFileExists(this.buildImageKey(n, k))) {
                        String oldPath = this.buildImageKey(n, k);
                        String newPath = this.buildImageKey(n, j);
                        this.renameScreenshot(oldPath, newPath);
                        // ++k turns k into the moved file's 1-based slot number, which is how
                        // cachedSlots counts. If the cached photo was the one moved, it now points
                        // at j + 1. Example: file 2 moved to slot 1 turns cachedSlots 3 into 2.
                        if (this.cachedSlots[n] == ++k) {
                            this.cachedSlots[n] = j + 1;
                        }
                        int n3 = j / 32;
                        this.albumBits[n][n3] = this.albumBits[n][n3] | 1 << j % 32;
                        break;
                    }
                    ++k;
                }
            } else {
                this.albumBits[n][j / 32] = this.albumBits[n][j / 32] | 1 << j % 32;
            }
            ++j;
        }
        this.saveData();
    }

    private int findAdjacentIndex(int n) {
        int i;
        int n2 = -1;
        if (n < 0) {
            // Steps to the nearest earlier or later list position whose cat id is nonzero, or
            // returns -1 if there is none.
            for (i = this.listIndex2 - 1; i >= 0 && this.catIds2[this.cursorPositions[i]] == 0; --i) {
            }
            if (i >= 0) {
                n2 = i;
            }
        } else {
            for (i = this.listIndex2 + 1; i < this.listSize && this.catIds2[this.cursorPositions[i]] == 0; ++i) {
            }
            if (i < this.listSize) {
                n2 = i;
            }
        }
        return n2;
    }
    private void drawTiledBackground(int texIdx) {
        // 120 x 110 tiles. Rows start tick % 110 higher and columns tick % 120 further right, so
        // the pattern drifts diagonally and repeats every 110 and 120 ticks.
        int startY = -this.canvas.offsetY - this.tick % 110;
        int endY = this.canvas.height + 110 - 110;
        while (startY < endY) {
            int startX = -120 - this.canvas.offsetX + this.tick % 120;
            int endX = this.canvas.width + 120 + 120;
            while (startX < endX) {
                this.canvas.drawImage(this.images[texIdx], startX, startY, 32);
                startX += 120;
            }
            startY += 110;
        }
    }

    private void buildOtherAlbumList(int n) {
        this.extraMenu = null;
        this.extraMenu = new CatInfoPanel(this, 100, 1, 1);
        this.extraMenu.setPosition(32, 180 - 60);
        this.extraMenu.setSize(510, 96);
        this.extraMenu.setGrid(8, 1);
        this.extraMenu.setStyle(3);
        this.extraMenu.setMargin(12, 8);
        this.extraMenu.setScrollMode(0);
        int t_i = this.extraMenu.addItem(-1, "其他相册");
        this.extraMenu.setItemData(t_i, 0, 140);
        // The extra album entry maps to album 140 and is disabled at 48 photos. Each other cat's
        // album, excluding cat n, is disabled at 18.
        if (this.albumCounts[140] >= 48) {
            this.extraMenu.setItemEnabled(t_i, false);
        }
        int i = 0;
        while (i < 150) {
            if (this.active[i] && this.catPhotoCounts[i] > 0 && i != n) {
                int j = this.extraMenu.addItem(-1, this.catLabels[i]);
                this.extraMenu.setItemData(j, 0, i);
                if (this.albumCounts[i] >= 18) {
                    this.extraMenu.setItemEnabled(j, false);
                }
            }
            ++i;
        }
        this.extraMenu.visible = true;
        this.extraMenu.showScrollBar = true;
        this.extraMenu.build();
        this.extraMenu.selectItem(0);
        this.extraMenu.setScrollOffset(360 - 300);
    }

    private void releaseSlotImages2(int n2) {
        int k = 0;
        // patterns[counters[14]][n2][0] holds how many slot numbers follow it in the same row.
        while (k < this.patterns[this.counters[14]][n2][0]) {
            int n3 = this.patterns[this.counters[14]][n2][k + 1];
            if (this.slotIds[n3] >= 0) {
            	if ((n3 == 0 || n3 == 7)) 
            	{
		            	// When slots 0 and 7 hold the same item they share one animation, so it is
		            	// kept. Once the first of them is cleared to -1, the second no longer
		            	// matches and releases it.
		            	if (this.slotIds[0] != this.slotIds[7]) {
		                    if (this.animations2[this.animGroups[this.slotIds[n3]]] != null) {
		                        this.animations2[this.animGroups[this.slotIds[n3]]].release();
		                        this.animations2[this.animGroups[this.slotIds[n3]]] = null;
		                    }
		                }
	            }
	            else {
	                if (this.animations2[this.animGroups[this.slotIds[n3]]] != null) {
	                    this.animations2[this.animGroups[this.slotIds[n3]]].release();
	                    this.animations2[this.animGroups[this.slotIds[n3]]] = null;
	                }
	            }
                // Slot 0 (and slot 7 below) gives the item back to ownedCounts only while
                // counters[9] (or counters[11]) is 0.
                if (n3 == 0 && this.counters[9] == 0) {
                    ++this.ownedCounts[this.slotIds[n3]];
                }
                if (n3 == 7 && this.counters[11] == 0) {
                    ++this.ownedCounts[this.slotIds[n3]];
                }
                int n4 = 0;
                while (n4 < 150) {
                    if (this.active[n4] && this.isOccupied(n4) && this.catData[n4][0] == n3) {
                        this.harvestCat(n4, true);
                    }
                    ++n4;
                }
                // Cleared last, because the release, ownedCounts and harvest steps above all read
                // slotIds[n3].
                this.slotIds[n3] = -1;
                this.slotActive[n3] = false;
            }
            ++k;
        }
    }

}
