package jp.co.cymevan.nekoatsume;

import java.io.File;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.Component;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;

public class GameScreen extends Scene {
    /** 写真枠の幅・高さと写真の幅・高さ */
    private static final int[] CAT_PARAM = new int[]{286, 242, 246, 164};

    public ScreenFader fader;
    public int screenId;
    public int screenParam;
    public int tick;
    public Canvas2 canvas;
    public Resources resources;
    public SoundPlayer sound;
    public GameManager gameManager;
    public DataManager dataManager;
    public SpriteManager spriteManager;
    public EventManager eventManager;
    public NekoSprite extraSprite;
    int scrollX;
    public boolean dimScreen;
    public boolean waitingInput;
    public boolean messageShown;
    int albumPage;
    int selectedSlot;
    int albumCategory;
    private int subState;
    private Texture overlayImage;
    private int pageScroll;
    private boolean hintEnabled;
    private int hintStep;
    private int balloonType;
    private Texture balloonIcon;
    private int hintSubStep;
    private int popupTimer;
    private boolean initStarted = false;
    private boolean showOverlay = false;
    public boolean active = false;
    public Component[] components = new Component[1];
    public int[] counters = new int[50];
    public int[] slotIds = new int[30];
    public boolean[] spriteLoaded = new boolean[30];
    public String[][] texts;
    public short[][] shortTables;
    public int[] params;
    public short[] shortParams;
    public String[] names;
    public Texture[] images;
    public NekoSprite[] animations;
    public NekoSprite[] animations2;
    public NekoSprite[] animations3;
    public Texture[] catImages;
    public int[][][] placeTable;
    public int[][][] goodsTable;
    public int[] gameStatus;
    public String[] labels;
    public boolean menuOpen;
    public boolean menuClosing;
    public String[] messages;
    public int[] messageParams;
    public String[][] messageTable;
    public boolean[] unlocked;
    public int[] itemCounts;
    public int[][] itemTable;
    public byte[] saveBytes;
    public byte[] backupBytes;
    public Texture[] extraImages;
    public short[] catImageIndex;
    public int[][] photoFlags;
    boolean dragging;
    boolean dragged;
    int dragCount;
    private boolean initDone;
    boolean pulseMark;
    private boolean dialogOpen;
    private boolean dialogLarge;
    private boolean extraOverlay;
    private int[][][] goodsPositions;
    private boolean eventFlag;
    boolean eventDone;
    public int noticeCount;
    public boolean noticeShown;
    public int[] selectedPhoto;
    private Texture[] photos;
    private float photoScale;
    private int[] frameImageIds;
    private int[][] slotPositions;
    private int tutorialStep;
    private int[][] buttonPositions;
    private boolean loadFlag;
    private Texture[] tempImages;
    private float[][] objectRects;
    private boolean popupOpen;
    private boolean subPopupOpen;
    private String balloonText;
    private int[] balloonIconOffsets;
    private int[] balloonOffsets;
    private boolean hintSuppressed;
    private int advice;
    public boolean captureFlag;
    public GActivity activity;

    /** 表示位置を画面内に収める */
    private void clampObjectRect(int index) {
        // X stays within -80..420. Y is kept between the top of the visible area (-offsetY) and
        // the point where the rect's bottom (index 3 is its height) meets the visible bottom. The
        // bottom clamp runs last, so a rect taller than the screen ends up above the top edge.
        if (objectRects[index][0] < -80.0F) {
            objectRects[index][0] = -80.0F;
        }
        if (objectRects[index][0] > 420.0F) {
            objectRects[index][0] = 420.0F;
        }
        if (objectRects[index][1] < -canvas.offsetY) {
            objectRects[index][1] = -canvas.offsetY;
        }
        if (objectRects[index][1] > canvas.height - canvas.offsetY - objectRects[index][3]) {
            objectRects[index][1] = canvas.height - canvas.offsetY - objectRects[index][3];
        }
    }

    /** 保存済み写真ファイルの枚数を数える */
    private int countSavedPhotos(int catId) {
        // Counts files named "nk" + (100000 + catId) + "_" + n + ".png" in the app's files
        // directory, from n = 0 until the first missing one, capped at 64. For catId 7 it checks
        // "nk100007_0.png", "nk100007_1.png" and so on; a gap at _2 returns 2 even if _3 exists.
        String dir = activity.getFileStreamPath("").getAbsolutePath() + "/";
        int count;
        for (count = 0; count < 64; count++) {
            String fileName = "nk" + (100000 + catId) + "_" + count + ".png";
            if (!new File(dir + fileName).exists()) {
                break;
            }
        }
        return count;
    }

    /** 画面状態を初期化 */
    private void resetScene() {
        // Work is cleared before any flag is reset, and images and groups are released before
        // reloadData and initLayout rebuild them. initDone is set only after all of this.
        clearWork();
        initStarted = true;
        menuOpen = false;
        popupTimer = 0;
        popupOpen = false;
        subPopupOpen = false;
        loadFlag = false;
        eventFlag = false;
        hintSuppressed = false;
        captureFlag = false;
        extraOverlay = false;
        dragging = false;
        dragged = false;
        showOverlay = false;
        eventDone = false;
        dimScreen = false;
        noticeShown = false;
        noticeCount = 0;
        waitingInput = false;
        messageShown = false;
        dragCount = 0;
        resetInput();
        setAdvice(0);
        releaseTempImages();
        unloadGroup(2);
        unloadGroup(4);
        unloadGroup(5);
        unloadGroup(6);
        unloadGroup(14);
        unloadGroup(3);
        unloadGroup(11);
        unloadGroup(12);
        unloadGroup(13);
        unloadGroup(15);
        unloadGroup(14);
        unloadGroup(17);
        unloadGroup(16);
        reloadData(true);
        initLayout();
        initDone = true;
    }

    /** 猫の写真ページを描画（写真が無ければ「No picture」） */
    private void drawAlbumPhotos(int catId) {
        // The album pages are drawn only when photo 0 is flagged and either its image is loaded or
        // the album is past the first page. Otherwise the "No picture" placeholder below is drawn.
        if ((photoFlags[catId][0] & 1) != 0 && (photos[0] != null || albumPage != 0)) {
            // Offsets -6..11 cover the previous, current and next page, so neighbouring pages
            // slide in while pageScroll is non-zero.
            for (int offset = -6; offset < 12; offset++) {
                int photoIndex = albumPage * 6 + offset;
                // photoFlags holds one bit per photo, 32 per int. Photo 37 is bit 5 of word 1.
                if (photoIndex >= 0 && (photoFlags[catId][photoIndex / 32] & 1 << photoIndex % 32) != 0 && photos[photoIndex] != null) {
                    // (offset + 6) % 6 picks the column slot, and ((offset + 6) / 6 - 1) gives the
                    // page shift of -1, 0 or +1 screen widths. For albumPage 1 and offset 8,
                    // photoIndex is 14, slot 2, shifted one width right.
                    int x = slotPositions[(offset + 6) % 6][0] + ((offset + 6) / 6 - 1) * canvas.width - pageScroll;
                    int slot = photoIndex % 6;
                    // selectedPhoto is 1-based, so 0 means no photo is selected.
                    if (photoIndex + 1 == selectedPhoto[catId]) {
                        canvas.drawImage(images[10], x, slotPositions[slot][1], 0);
                    } else {
                        canvas.drawImage(images[9], x, slotPositions[slot][1], 0);
                    }
                    // The photo is centred in its frame: (286 - 246) / 2 + 2 puts it 22 px right
                    // of the frame's x.
                    drawFitted(photos[photoIndex], (CAT_PARAM[0] - CAT_PARAM[2]) / 2 + x + 2, slotPositions[slot][1] + 20, CAT_PARAM[2], CAT_PARAM[3]);
                    canvas.drawImage(images[frameImageIds[slot]], x + 142 - 2, slotPositions[slot][1] - 27, 0);
                    // The selection highlight appears only on the chosen slot while subState is
                    // 200, with a pulsing alpha layer drawn over a solid one.
                    if (slot == selectedSlot && subState == 200) {
                        canvas.drawImage(images[276], x + 142, slotPositions[slot][1], 1);
                        canvas.setAlpha(resources.pingPong(tick, 16) * 16);
                        canvas.drawImage(images[277], x + 142, slotPositions[slot][1], 1);
                        canvas.setAlpha(255);
                    }
                }
            }
            drawPageNumber(albumPage + 1, albumCategory);
            return;
        }
        canvas.drawImage(images[9], slotPositions[0][0], slotPositions[0][1], 0);
        canvas.setColorScale(photoScale, photoScale, photoScale);
        canvas.drawImage(catImages[catImageIndex[catId]], slotPositions[0][0] + 142, slotPositions[0][1] + 100, 3);
        canvas.setColorScale(1.0F, 1.0F, 1.0F);
        canvas.setFontSize(24);
        canvas.setColorRgba(0, 0, 0, 128);
        canvas.drawString("No picture", slotPositions[0][0] + 142, slotPositions[0][1] + 160, 1);
        // Alpha is restored after the semi-transparent text so the frame drawn next is opaque.
        canvas.setAlpha(255);
        canvas.drawImage(images[frameImageIds[0]], slotPositions[0][0] + 142 - 2, slotPositions[0][1] - 27, 0);
    }

    /** 一時画像を解放 */
    private void releaseTempImages() {
        for (int i = 0; i < 45; i++) {
            if (tempImages[i] != null) {
                resources.releaseImage(tempImages[i]);
                tempImages[i] = null;
            }
        }
    }

    /** 吹き出しを描画 */
    private void drawBalloon(int layer) {
        // A balloonType of 0 means no balloon. The body and text are drawn only on layer 0. The
        // icon is drawn on the layer stored at balloonIconOffsets[type * 2], with its y offset at
        // [type * 2 + 1].
        if (balloonType != 0) {
            if (layer == 0) {
                canvas.drawImage(images[256], 188.0F, balloonOffsets[balloonType] + 113, 0);
                canvas.setFontSize(30);
                canvas.setColor(0, 0, 0);
                canvas.drawStringSpaced(balloonText, 316.0F, balloonOffsets[balloonType] + 219, 3, 3.4F);
            }
            if (balloonIconOffsets[balloonType * 2 + 0] == layer) {
                canvas.drawImage(balloonIcon, 356.0F, balloonIconOffsets[balloonType * 2 + 1] + 241, 0);
            }
        }
    }

    /** スプライトを解放 */
    private void releaseSprites() {
        // Loops assume animations3 holds at least 150 entries and animations2 at least 100.
        for (int i = 0; i < 150; i++) {
            if (animations3[i] != null) {
                animations3[i].release();
                animations3[i] = null;
            }
        }
        for (int i = 0; i < 100; i++) {
            if (animations2[i] != null) {
                animations2[i].release();
                animations2[i] = null;
            }
        }
        if (extraSprite != null) {
            extraSprite.release();
            extraSprite = null;
        }
        // Clearing spriteLoaded makes every slot load again on next use.
        for (int i = 0; i < 30; i++) {
            spriteLoaded[i] = false;
        }
        System.gc();
    }

    /** チュートリアルの指差しアイコンを描画 */
    private void drawHintArrow() {
        // The pointer shows only while hints are on, not suppressed, and no advice is active.
        if (hintEnabled && !hintSuppressed && advice <= 0) {
            int x = 0;
            int y = 0;
            boolean visible = true;
            boolean bounce = true;
            switch (hintStep) {
                case 0:
                    if (subState == 10) {
                        x = 321;
                        y = 387;
                    } else {
                        // Subtracting the canvas offset keeps the pointer pinned near the top-left
                        // screen corner whatever the canvas offset is.
                        x = 10 - canvas.offsetX + 48;
                        y = 10 - canvas.offsetY + 48 + 51;
                    }
                    break;
                case 1:
                    // The pointer is hidden while an album page is scrolling.
                    if (pageScroll != 0) {
                        return;
                    }
                    if (subState == 2) {
                        if (tutorialStep <= 1) {
                            // The swipe hint blinks, visible for 15 of every 30 ticks, and moves
                            // 24 px per tick: leftward from 480 to 144, or rightward from 160 to
                            // 496 below.
                            visible = tick % 30 < 15;
                            x = 480 - tick % 30 * 24;
                            y = 440;
                            bounce = false;
                        } else if (tutorialStep == 2) {
                            x = buttonPositions[0][0] + 141;
                            y = buttonPositions[0][1] + 145 + 70;
                        } else {
                            visible = tick % 30 < 15;
                            x = tick % 30 * 24 + 160;
                            y = 440;
                            bounce = false;
                        }
                    } else if (subState == 5) {
                        x = 212;
                        y = 500;
                    }
                    break;
                case 2:
                    if (subState == 10) {
                        x = 454;
                        y = 387;
                    } else {
                        x = 10 - canvas.offsetX + 48;
                        y = 10 - canvas.offsetY + 48 + 51;
                    }
                    break;
                case 3:
                    if (pageScroll != 0) {
                        return;
                    }
                    if (subState == 2) {
                        if (hintSubStep == 0) {
                            visible = tick % 30 < 15;
                            x = 480 - tick % 30 * 24;
                            y = 440;
                            bounce = false;
                        } else if (hintSubStep == 1) {
                            x = buttonPositions[2][0] + 141;
                            y = buttonPositions[2][1] + 145 + 70;
                        } else {
                            visible = tick % 30 < 15;
                            x = tick % 30 * 24 + 160;
                            y = 440;
                            bounce = false;
                        }
                    }
                    break;
                case 4:
                    {
                        // Step 4 marks five goods positions at once and returns without the single
                        // pointer drawn below.
                        canvas.setAlpha(255 - resources.pingPong(tick, 10) * 4);
                        int offset = resources.pingPong(tick, 10);
                        for (int i = 1; i < 6; i++) {
                            canvas.drawImage(images[319], goodsPositions[gameStatus[14]][i][0] - 36 - 80 - scrollX, goodsPositions[gameStatus[14]][i][1] - 8 + offset + 30, 0);
                        }
                        canvas.setAlpha(255);
                        return;
                    }
                case 5:
                    if (pageScroll != 0) {
                        return;
                    }
                    if (subState == 2) {
                        if (hintSubStep == 0) {
                            x = buttonPositions[0][0] + 141;
                            y = buttonPositions[0][1] + 145 + 70;
                        } else {
                            visible = tick % 30 < 15;
                            x = tick % 30 * 24 + 160;
                            y = 440;
                            bounce = false;
                        }
                    }
                    break;
                case 6:
                    // Step 6 points at the position stored in entries 2 and 3 of item 0, not
                    // entries 0 and 1.
                    x = goodsPositions[gameStatus[14]][0][2] - 36 - 80 - scrollX;
                    y = goodsPositions[gameStatus[14]][0][3] - 8 + 30;
                    break;
                default:
                    break;
            }
            if (visible) {
                if (bounce) {
                    y += resources.pingPong(tick, 10);
                    canvas.setAlpha(255 - resources.pingPong(tick, 10) * 4);
                }
                // The image is drawn offset by (-36, -8), so x and y give the fingertip position.
                canvas.drawImage(images[319], x - 36, y - 8, 0);
                canvas.setAlpha(255);
            }
        }
    }

    /** 毎フレームの更新 */
    private void updateScene() {
        // An open popup or sub-popup takes every update for the frame. Screen logic and
        // updateCommon are skipped until it closes.
        if (popupOpen) {
            updatePopup();
        } else if (subPopupOpen) {
            updateSubPopup();
        } else {
            // While updateTransition returns true, the per-screen update is skipped but
            // updateCommon still runs.
            if (!updateTransition()) {
                // screenId 9 and any other unlisted value update nothing.
                switch (screenId) {
                    case 0:
                        updateTitle();
                        break;
                    case 1:
                        updateYard();
                        break;
                    case 2:
                        updateAlbum();
                        break;
                    case 3:
                        updateShop();
                        break;
                    case 4:
                        updateGoods();
                        break;
                    case 5:
                        updateMementos();
                        break;
                    case 6:
                        updateSettings();
                        break;
                    case 7:
                        updateNews();
                        break;
                    case 8:
                        updateCatDetail();
                        break;
                    case 10:
                        updatePhoto();
                        break;
                    case 11:
                        updateGallery();
                        break;
                    case 12:
                        updateLayout();
                        break;
                    case 13:
                        updateHelp();
                        break;
                    case 14:
                        updateEvent();
                        break;
                    case 15:
                        updateExtra();
                        break;
                    default:
                        break;
                }
            }
            updateCommon();
        }
        // The fader is driven to 64 while any dialog or popup is open and back to 0 otherwise, so
        // the screen behind is dimmed.
        if (!dialogOpen && !popupOpen && !subPopupOpen) {
            fader.setFade(1, 0, 16);
        } else {
            fader.setFade(1, 64, 16);
        }
    }

    /** 毎フレームの描画 */
    private void drawScene() {
        switch (screenId) {
            case 0:
                drawTitle();
                break;
            case 1:
                drawYard();
                break;
            case 2:
                drawAlbum();
                break;
            case 3:
                drawShop();
                break;
            case 4:
                drawGoods();
                break;
            case 5:
                drawMementos();
                break;
            case 6:
                drawSettings();
                break;
            case 7:
                drawNews();
                break;
            case 8:
                drawCatDetail();
                break;
            case 10:
                drawPhoto();
                break;
            case 11:
                drawGallery();
                break;
            case 12:
                drawLayout();
                break;
            case 13:
                drawHelp();
                break;
            case 14:
                drawEvent();
                break;
            case 15:
                drawExtra();
                break;
            default:
                break;
        }
        if (dialogOpen) {
            // In the normal dialog the fader sits under the whole dialog. In the large one it is
            // drawn after the base image and item 5. The four corner regions are then redrawn over
            // it so they stay undimmed.
            if (!dialogLarge) {
                fader.draw(1);
            }
            canvas.drawImage(images[243], 320.0F, 260.0F, 1);
            spriteManager.drawItem(5);
            if (dialogLarge) {
                fader.draw(1);
                canvas.drawImageRegion(images[243], 0, 0, 155, 149, 166.0F, 322.0F, 0);
                canvas.drawImageRegion(images[243], 286, 0, 154, 149, 320.0F, 322.0F, 0);
                canvas.drawImageRegion(images[243], 0, 280, 155, 148, 166.0F, 470.0F, 0);
                canvas.drawImageRegion(images[243], 286, 280, 154, 148, 320.0F, 470.0F, 0);
                spriteManager.drawItem(6);
            }
        } else if (popupOpen) {
            fader.draw(1);
            // The popup panel is built from a top strip, the middle strip repeated twice and a
            // bottom strip, making a 400 px tall panel from one image.
            canvas.drawImageRegion(images[285], 0, 0, 578, 102, 31.0F, 320.0F, 0);
            canvas.drawImageRegion(images[285], 0, 100, 578, 102, 31.0F, 420.0F, 0);
            canvas.drawImageRegion(images[285], 0, 100, 578, 102, 31.0F, 520.0F, 0);
            canvas.drawImageRegion(images[285], 0, 198, 578, 100, 31.0F, 620.0F, 0);
        } else {
            fader.draw(1);
        }
        if (popupOpen) {
            drawPopup();
        }
        if (subPopupOpen) {
            drawSubPopup();
        }
        // Common UI is drawn after popups, so it stays on top of them.
        drawCommon();
        if (extraOverlay) {
            drawExtraOverlay();
        }
        if (dimScreen || showOverlay) {
            spriteManager.drawItem(0);
            spriteManager.drawItem(1);
            spriteManager.drawItem(2);
            spriteManager.drawItem(3);
            spriteManager.drawItem(4);
        }
        // The dim layer goes over the sprite items drawn just above it. Alpha is restored to 255
        // afterwards so later draws are opaque.
        if (dimScreen) {
            canvas.setColorRgba(0, 0, 0, 64);
            canvas.fillScreen();
            canvas.setAlpha(255);
        }
        if (showOverlay) {
            canvas.drawImageScaled(overlayImage, 0.0F, 160.0F, 640.0F, 640.0F, 0);
        }
        // pulseMark is cleared on every draw, so it must be set each frame to keep the mark
        // visible.
        if (pulseMark) {
            pulseMark = false;
            canvas.setScale(1.0F + resources.pingPong(tick, 20) / 100.0F);
            canvas.drawImage(images[315], 320.0F, 480.0F, 19);
            canvas.setScale(1.0F);
        }
    }
}
