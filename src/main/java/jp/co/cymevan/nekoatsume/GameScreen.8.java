package jp.co.cymevan.nekoatsume;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;

public class GameScreen extends Scene {
    /**
     * The first pair is the slot frame width and height. The second pair is the photo drawn inside
     * it, centered: 177 + (286 - 246) / 2 + 2 = 199.
     */
    private static final int[] frameSizes = {286, 242, 246, 164};
    // Photos shown per album page
    static final int catsPerPage = 6;
    public int curProc;
    public int cursorX;
    public int tick;
    public Canvas2 canvas;
    public Resources input;
    public SoundPlayer sound;
    public SpriteManager spriteManager;
    public int pendingAction;
    int scrollX;
    int savedScrollOffset;
    boolean touchHeld;
    ScrollList albumGrid;
    int albumPageIndex;
    int cursorSlot;
    ScrollList albumList;
    int pendingPhotoIndex;
    private boolean highRes;
    public int endChoice;
    private int state;
    private int stateTimer;
    private boolean atEnd;
    private int scrollOffset;
    private int catIndex;
    private Texture dragPreview;
    private Bitmap previewBitmap;
    private int deleteSlot;
    private float dragOriginX;
    private float dragOriginY;
    private boolean needsReposition;
    private int cardCount;
    private int cameraMode;
    private int cameraIndex;
    private int idleTimer;
    private int cursorIndex;
    private boolean autoScrollEnabled = false;
    private int selectedFlyer = 0;
    private int hitCount = 0;
    boolean restartPending = false;
    private boolean initialized = false;
    public boolean dirty = false;
    public int[] valueBuffer = new int[10];
    public Entity[] entities;
    public Texture[] images;
    public int[] counters;
    public boolean stateFlag;
    public boolean modeFlag;
    public String[] messages;
    public int[] paramTable;
    public boolean[] active;
    public int[] albumCounts;
    int[] panoramaOffsets;
    boolean opened;
    private boolean isTransitioning;
    private boolean busyB;
    private boolean busy2;
    public String[] catLabels;
    private Texture[] anchorSprites;
    private int[][] slotPositions;
    private int[][] colorTable;
    private float[][] spriteRects;
    private int[] easingIds;
    private boolean finished2;
    private int[] buyPoint;
    private int[] rightPanelPos;
    private boolean blocked;
    public boolean confirmDialogOpen;

    /**
     * State machine. 0 and 1 build the framing screen and 2 handles input. 50 and 55 capture and
     * save the full screen. 60 and 65 capture a frame, 61 to 64 confirm it or replace a slot, and
     * 71 picks an album. 79 returns to framing, and 100 to 106 build the three-part overall photo.
     */
    private void runStateMachine() {
        switch (state) {
            case 0:
                spriteManager.clear();
                onButtonPressed(4);
                isTransitioning = false;
                busyB = false;
                state = 1;
                cameraMode = 0;
                break;

            case 1:
                // Each rebuild raises the hitCount threshold checked by the auto-selection in
                // state 2.
                selectedFlyer++;
                // Captures are recycled and nulled so the null checks elsewhere skip them.
                for (int i = 0; i < 3; i++) {
                    if (captures[i] != null) {
                        captures[i].recycle();
                        captures[i] = null;
                    }
                }
                if (dragPreview != null) {
                    input.releaseTexture(dragPreview);
                    dragPreview = null;
                }
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                }
                idleTimer = 0;
                isTransitioning = false;
                busyB = false;
                spriteManager.clear();
                setModeCamera(cameraMode);
                spriteManager.addButton(10,
                        226, 226,
                        -1, null,
                        10 - canvas.offsetX, 10 - canvas.offsetY,
                        96, 102,
                        1, 0);
                spriteManager.addButton(0,
                        1000, 1000,
                        -1, null,
                        (10 - canvas.offsetX) + 120, 10 - canvas.offsetY,
                        96, 102,
                        18, 0);
                spriteManager.addButton(1,
                        1000, 1000,
                        -1, null,
                        (10 - canvas.offsetX) + 240, 10 - canvas.offsetY,
                        96, 102,
                        19, 0);
                if (isFlagSet(20)) {
                    spriteManager.addButton(2,
                            1000, 1000,
                            -1, null,
                            (10 - canvas.offsetX) + 360, 10 - canvas.offsetY,
                            192, 102,
                            34, 0);
                }
                needsReposition = false;
                state = 2;
                break;

            case 2:
                if (cameraMode == 2) {
                    if (input.isReleased()) {
                        touchHeld = false;
                        if (pendingAction != 21) {
                            needsReposition = false;
                        }
                    }

                    if (input.isHeld(
                            (int)spriteRects[cameraIndex][0],
                            (int)spriteRects[cameraIndex][1],
                            (int)spriteRects[cameraIndex][2],
                            (int)spriteRects[cameraIndex][3])) {
                        if (!touchHeld) {
                            dragOriginX = input.prevX[input.pointer];
                            dragOriginY = input.prevY[input.pointer];
                        }
                        touchHeld = true;

                        // Dragging starts only after the touch has been held 100 ms, and the frame
                        // moves at half the finger's speed.
                        if (System.currentTimeMillis() - input.touchTime[input.pointer] > 100L) {
                            spriteRects[cameraIndex][0] += (input.x[input.pointer] - input.prevX[input.pointer]) / 2.0F;
                            spriteRects[cameraIndex][1] += (input.y[input.pointer] - input.prevY[input.pointer]) / 2.0F;

                            clampSpriteRect(cameraIndex);

                            spriteManager.addButton(12,
                                    1000, 1000,
                                    -1, null,
                                    (int)spriteRects[cameraIndex][0], (int)spriteRects[cameraIndex][1],
                                    (int)spriteRects[cameraIndex][2], (int)spriteRects[cameraIndex][3],
                                    21, 0);

                            float distX = dragOriginX - input.prevX[input.pointer];
                            float distY = dragOriginY - input.prevY[input.pointer];

                            // A short touch that barely moved counts as a tap on the frame
                            if (Math.abs(distX) < 16.0F && Math.abs(distY) < 16.0F &&
                                    System.currentTimeMillis() - input.touchTime[input.pointer] < 500L) {
                                // This is only reached after the 100 ms delay, so a tap here is a
                                // touch held between 100 and 500 ms.
                                spriteManager.actions[12] = 11;
                            }

                            // The previous position is advanced only after distX and distY are
                            // taken. Each frame then moves by the step since the last frame, while
                            // the tap test measures from the drag origin.
                            input.prevX[input.pointer] = input.x[input.pointer];
                            input.prevY[input.pointer] = input.y[input.pointer];
                        }
                    }
                } else if (cameraMode == 0) {
                    touchHeld = false;
                    for (int i = 12; i < 32; i++) {
                        // This must stay equal to offsetX in drawScene (-80 - scrollX), or the
                        // buttons 12 to 31 will not line up with the markers drawn for them.
                        spriteManager.setOffset(i, -80 - scrollX, 0);
                    }
                }

                // Check for pending photo
                if (pendingPhotoIndex >= 0) {
                    pendingAction = 21;
                }

                // When hitCount reaches selectedFlyer, the rect of sprite selectedFlyer + 12 moves
                // to its own center, less 40 on x. With integer truncation, a rect (100, 200, 300,
                // 160) becomes x = 100 + 150 - 40 = 210 and y = 200 + 80 = 280.
                if (autoScrollEnabled && hitCount >= selectedFlyer) {
                    pendingAction = 21;
                    spriteManager.selectedId = selectedFlyer + 12;
                    spriteRects[spriteManager.selectedId][0] = (int)spriteRects[spriteManager.selectedId][0]
                            + (int)spriteRects[spriteManager.selectedId][2] / 2 - 40;
                    spriteRects[spriteManager.selectedId][1] = (int)spriteRects[spriteManager.selectedId][1]
                            + (int)spriteRects[spriteManager.selectedId][3] / 2;
                }

                // Action codes: 1 is Back, 18, 19 and 34 switch to modes 0, 1 and 3, 20 takes a
                // full-screen photo, 21 is a framed photo and 33 is the overall photo.
                switch (pendingAction) {
                    case 1: // Back
                        if (cameraMode == 2) {
                            state = 1;
                            cameraMode = 0;
                        } else {
                            sound.playSe(1);
                            startFade(3, 4, 4);
                        }
                        break;

                    case 18:
                        sound.playSe(0);
                        setModeCamera(0);
                        break;

                    case 19:
                        sound.playSe(0);
                        setModeCamera(1);
                        break;

                    case 20:
                        sound.playSe(10);
                        state = 50;
                        spriteManager.clear();
                        stateTimer = 0;
                        busy2 = true;
                        break;

                    case 21: // Photo
                        if (cameraMode == 0) {
                            sound.playSe(0);
                            if (pendingPhotoIndex >= 0) {
                                cameraIndex = pendingPhotoIndex;
                                pendingPhotoIndex = -1;
                                // With needsReposition set, a later action 21 does not capture at
                                // once. It is cleared only on a release that is not itself action
                                // 21, so the finger must be lifted first.
                                needsReposition = true;
                            } else {
                                // The tapped marker's parameter selects the frame to edit.
                                cameraIndex = spriteManager.getParam(0);
                            }
                            cameraMode = 2;
                            spriteManager.clear();
                            setModeCamera(cameraMode);
                            spriteManager.addButton(10,
                                    226, 226,
                                    -1, null,
                                    10 - canvas.offsetX, 10 - canvas.offsetY,
                                    96, 102,
                                    1, 0);
                            spriteManager.addButton(0,
                                    1000, 1000,
                                    -1, null,
                                    (10 - canvas.offsetX) + 120, 10 - canvas.offsetY,
                                    96, 102,
                                    18, 0);
                            spriteManager.addButton(1,
                                    1000, 1000,
                                    -1, null,
                                    (10 - canvas.offsetX) + 240, 10 - canvas.offsetY,
                                    96, 102,
                                    19, 0);
                            if (isFlagSet(20)) {
                                spriteManager.addButton(2,
                                        1000, 1000,
                                        -1, null,
                                        (10 - canvas.offsetX) + 360, 10 - canvas.offsetY,
                                        192, 102,
                                        34, 0);
                            }
                        } else if (!needsReposition) {
                            sound.playSe(10);
                            state = 60;
                            busy2 = true;
                            spriteManager.clear();
                            idleTimer = 0;

                            // The frame is captured about 300 px wide, so idleTimer is reused as a
                            // horizontal shift that pulls a frame hanging off either screen edge
                            // back inside. For example, with offsetX 0 and x 400: 400 + 300 - 640
                            // = 60, so idleTimer is -60 and the capture starts at 340.
                            if (spriteRects[cameraIndex][0] + canvas.offsetX < 0.0F) {
                                idleTimer = -((int)spriteRects[cameraIndex][0] + canvas.offsetX);
                            } else if (spriteRects[cameraIndex][0] + 300.0F > canvas.offsetX + 640) {
                                idleTimer = -((int)spriteRects[cameraIndex][0]
                                        + 300 - (canvas.offsetX + 640));
                            }
                            stateTimer = 0;
                        }
                        break;

                    case 33: // Overall
                        sound.playSe(10);
                        state = 100;
                        spriteManager.clear();
                        stateTimer = 0;
                        busy2 = true;
                        // scrollX is saved before the overall capture resets it to 0.
                        savedScrollOffset = scrollX;
                        scrollX = 0;
                        break;

                    case 34:
                        sound.playSe(0);
                        setModeCamera(3);
                        break;
                }

                // The cursor moves only when no action is pending and no drag is in progress.
                if (pendingAction < 0 && !touchHeld) {
                    updateCursor();
                }
                break;

            case 50:
                // Wait a few frames, then capture the whole screen
                if (stateTimer < 3) {
                    stateTimer++;
                } else {
                    busy2 = false;
                    canvas.capture(this);
                    state = 55;
                }
                break;

            case 51:
                // This state stays put while blocked is set, releasing any captures, and returns
                // to state 1 once it clears.
                if (blocked) {
                    for (int i = 0; i < 3; i++) {
                        if (captures[i] != null) {
                            captures[i].recycle();
                            captures[i] = null;
                        }
                    }
                } else {
                    state = 1;
                }
                break;

            case 55:
                // Save the captured screen
                if (saveScreenshot(captures[0], null)) {
                    state = 51;
                    setSystemMessage("照片已保存%r请在画廊%r进行查看");
                    sound.playSe(7);
                } else {
                    state = 51;
                    setSystemMessage("照片保存失败");
                }
                break;

            case 60:
                // Wait a few frames, then capture the framed region
                if (stateTimer < 3) {
                    stateTimer++;
                } else {
                    busy2 = false;
                    // The idleTimer shift set when the photo was taken moves the capture rectangle
                    // back inside the screen.
                    canvas.captureRect(this,
                            idleTimer + (int)spriteRects[cameraIndex][0] + canvas.offsetX,
                            (int)spriteRects[cameraIndex][1] + canvas.offsetY,
                            (int)spriteRects[cameraIndex][2],
                            (int)spriteRects[cameraIndex][3]);
                    state = 65;
                }
                break;

            case 61:
                // Photo confirmation
                if (confirmDialogOpen) {
                    switch (pendingAction) {
                        case 51: // Album
                            sound.playSe(0);
                            spriteManager.select(cursorIndex);
                            endChoice = 2;
                            confirmDialogOpen = false;
                            spriteManager.remove(10);
                            spriteManager.remove(30);
                            spriteManager.remove(31);
                            break;
                        default:
                            break;
                    }
                } else if (endChoice == 2) {
                    // Album selected → create album list
                    spriteManager.addButton(10,
                            226, 226,
                            -1, null,
                            10 - canvas.offsetX, 10 - canvas.offsetY,
                            96, 102,
                            1, 0);
                    createAlbumList();
                    state = 71;
                } else if (endChoice == 0) {
                    // Save into the chosen album
                    sound.playSe(0);
                    int slot = findFreeImageSlot(catIndex);
                    // findFreeImageSlot returns the album's capacity when no slot is free: 18 for
                    // albums below 140 and 64 for 140 and above, as in refreshSlotCounts.
                    if (slot == (catIndex < 140 ? 18 : 64)) {
                        state = 62;
                        setSystemMessage("相册已满%r请选择要%r替换的照片");
                    } else if (saveScreenshot(previewBitmap,
                            buildImageKey(catIndex, slot))) {
                        refreshSlotCounts();
                        sound.playSe(7);
                        cameraMode = 0;
                        state = 1;
                    } else {
                        cameraMode = 0;
                        state = 51;
                        setSystemMessage("照片保存失败");
                    }
                } else {
                    // Cancel
                    sound.playSe(1);
                    state = 79;
                }
                break;

            case 62:
                // Photo slot selection loading
                if (!blocked) {
                    albumPageIndex = 0;
                    loadTiles(catIndex, true);
                    cursorSlot = -1;
                    setAlbumPageList(catIndex);
                    for (int i = 0; i < catsPerPage; i++) {
                        spriteManager.addButton(i + 13,
                                1000, 1000,
                                -1, null,
                                slotPositions[i][0], slotPositions[i][1],
                                frameSizes[0], frameSizes[1],
                                32, i);
                    }
                    spriteManager.addButton(10,
                            226, 226,
                            -1, null,
                            10 - canvas.offsetX, 10 - canvas.offsetY,
                            96, 102,
                            1, 0);
                    state = 63;
                }
                break;

            case 63:
                // Photo slot selection
                int prevPage = albumPageIndex;
                albumGrid.update(input, true);
                // Multiplies before dividing so the integer result is not truncated early. A
                // scrollPos of 480 on a 640 by 960 canvas gives 320.
                scrollOffset = (albumGrid.scrollPos * canvas.width / canvas.height);
                albumPageIndex = albumGrid.getPage();
                if (albumPageIndex != prevPage) {
                    cursorSlot = -1;
                    sound.playSe(2);
                    loadTiles(catIndex, false);
                }

                atEnd = false;
                // atEnd holds only when the grid is at offset 0 and has stopped moving.
                if (scrollOffset == 0 && albumGrid.velocity == 0.0F) {
                    atEnd = true;
                }

                switch (pendingAction) {
                    case 1: // Back
                        sound.playSe(1);
                        cameraMode = 0;
                        state = 1;
                        break;

                    case 32: // Slot selected
                        sound.playSe(0);
                        // Converts the on-page slot to an album slot, six per page. Page 2 and
                        // slot 3 give 15, which drawScene also uses to index anchorSprites.
                        deleteSlot = spriteManager.getParam(0) + albumPageIndex * catsPerPage;
                        sound.playSe(6);
                        showMessage("要删除照片吗？", 140);
                        state = 64;
                        break;
                }
                break;

            case 64:
                // Photo replacement confirmation
                if (!confirmDialogOpen) {
                    if (endChoice == 0) {
                        sound.playSe(0);
                        if (saveScreenshot(previewBitmap,
                                buildImageKey(catIndex, deleteSlot))) {
                            cameraMode = 0;
                            state = 1;
                            sound.playSe(7);
                        } else {
                            cameraMode = 0;
                            state = 51;
                            setSystemMessage("照片保存失败");
                        }
                    } else {
                        // Cancel - re-setup slot list
                        cameraMode = 0;
                        for (int i = 0; i < catsPerPage; i++) {
                            spriteManager.addButton(i + 13,
                                    1000, 1000,
                                    -1, null,
                                    slotPositions[i][0], slotPositions[i][1],
                                    frameSizes[0], frameSizes[1],
                                    32, i);
                        }
                        spriteManager.addButton(10,
                                226, 226,
                                -1, null,
                                10 - canvas.offsetX, 10 - canvas.offsetY,
                                96, 102,
                                1, 0);
                        state = 63;
                        sound.playSe(1);
                    }
                }
                break;

            case 65:
                // Photo confirmation display
                previewBitmap = captures[0];
                dragPreview = input.createTexture(previewBitmap);
                catIndex = easingIds[cameraIndex];
                sound.playSe(6);
                showMessage(catLabels[catIndex] + "确认保存到%r相册吗？", 150);
                spriteManager.addButton(10,
                        18, 18,
                        -1, null,
                        159, 670,
                        323, 71,
                        51, 0);
                state = 61;
                idleTimer = 0;
                break;

            case 70:
                switch (pendingAction) {
                    case 28:
                        state = 71;
                        break;
                }
                if (!blocked) {
                    spriteManager.select(0);
                    state = 1;
                }
                break;

            case 71:
                // Album selection
                switch (pendingAction) {
                    case 1:
                        sound.playSe(1);
                        state = 79;
                        break;
                }

                if (pendingAction == -1 && albumList != null) {
                    albumList.handleTouch(input);
                    int selected = albumList.getTouchedIndex(input);
                    if (selected >= 0) {
                        catIndex = albumList.getValue(selected, 0);
                        // A negative album value falls back to album 140.
                        if (catIndex < 0) {
                            catIndex = 140;
                        }
                        // With endChoice 0, state 61 takes the save path on its next pass.
                        state = 61;
                        endChoice = 0;
                    }
                }
                break;

            case 79:
                // Back to framing the photo
                cameraMode = 2;
                state = 2;
                if (dragPreview != null) {
                    input.releaseTexture(dragPreview);
                    dragPreview = null;
                }
                isTransitioning = false;
                busyB = false;
                spriteManager.addButton(10,
                        226, 226,
                        -1, null,
                        10 - canvas.offsetX, 10 - canvas.offsetY,
                        96, 102,
                        1, 0);
                clampSpriteRect(cameraIndex);
                spriteManager.addButton(12,
                        1000, 1000,
                        -1, null,
                        (int)spriteRects[cameraIndex][0], (int)spriteRects[cameraIndex][1],
                        (int)spriteRects[cameraIndex][2], (int)spriteRects[cameraIndex][3],
                        21, 0);
                needsReposition = false;
                // selectedFlyer grows on each return to framing, as in state 1, which raises the
                // hitCount needed before the auto-selection fires.
                selectedFlyer++;
                break;

            case 100:
            case 102:
            case 104:
                // Overall capture: wait 3 ticks then capture region
                if (stateTimer < 3) {
                    stateTimer++;
                } else {
                    // Maps 100 to region 0, 102 to 1 and 104 to 2. After each capture, the state
                    // advances to the odd scroll step and then to the next even capture state.
                    int region = (state - 100) / 2;
                    panoramaOffsets[region] = (int)(scrollX * canvas.scale);
                    canvas.capturePart(this, region);
                    state++;
                    stateTimer = 0;
                }
                break;

            case 101:
            case 103:
            case 105:
                // Scroll to next region
                stateTimer = 0;
                state++;
                // The scroll runs 0, then 640, then 1280 clamped to 780. The three captures
                // therefore start at 0, 640 and 780, and the last two overlap by 500.
                scrollX += 640;
                if (scrollX > 780) {
                    scrollX = 780;
                }
                break;

            case 106:
                // Overall photo save — merge 3 bitmaps and save
                float totalWidth = canvas.width - 640 + 640 + 770 + 10;
                float totalHeight = canvas.height;
                Bitmap merged = Bitmap.createBitmap(
                        (int)(totalWidth * canvas.scale),
                        (int)(totalHeight * canvas.scale),
                        Bitmap.Config.ARGB_8888);
                Canvas mergeCanvas = new Canvas(merged);

                // Later captures are drawn over the overlap of earlier ones.
                for (int i = 0; i < 3; i++) {
                    mergeCanvas.drawBitmap(captures[i], (float)panoramaOffsets[i], 0.0F, null);
                }

                if (saveScreenshot(merged, null)) {
                    state = 51;
                    setSystemMessage("照片已保存%r请在画廊%r进行查看");
                    sound.playSe(7);
                } else {
                    state = 51;
                    setSystemMessage("照片保存失败");
                    // On failure, the captures stay allocated here; state 51 recycles them while
                    // blocked, or state 1 does when it is next entered.
                    break;
                }

                for (int i = 0; i < 3; i++) {
                    if (captures[i] != null) {
                        captures[i].recycle();
                        captures[i] = null;
                    }
                }
                merged.recycle();
                busy2 = false;
                break;
        }
    }

    /**
     * Albums 0 to 139 are counted only when active, with 18 slots each. Albums 140 to 149 are
     * always counted, with 64 slots each. Counts are zeroed first, so inactive albums read 0.
     */
    private void refreshSlotCounts() {
        for (int i = 0; i < 150; i++) {
            albumCounts[i] = 0;
            if (active[i] || i >= 140) {
                int slotCount = (i >= 140) ? 64 : 18;
                for (int slot = 0; slot < slotCount; slot++) {
                    if (hasImageFile(buildImageKey(i, slot))) {
                        albumCounts[i]++;
                    }
                }
            }
        }
    }

    private void drawScene() {
        drawBackground(false);
        int offsetX = -80 - scrollX;

        // Nothing is drawn over the screen while it is being captured
        if (state == 50 || state == 55 || state == 60 || state == 65
                || state == 100 || state == 101 || state == 102
                || state == 103 || state == 104 || state == 105 || state == 106) {
            return;
        }

        if (cameraMode == 1 || cameraMode == 3) {
            // Pulsing full-screen tint
            canvas.setColor(0, 0, 255, 16 + input.wave(tick, 16));
            canvas.fillScreen();
            canvas.setAlpha(255);
            canvas.drawTexture(images[266],
                    320.0F,
                    480.0F,
                    3);
        } else if (cameraMode == 2) {
            // Camera preview border
            canvas.setColor(0, 0, 255, input.wave(tick, 16) + 16);
            canvas.fillRect(spriteRects[cameraIndex][0], spriteRects[cameraIndex][1],
                     spriteRects[cameraIndex][2], spriteRects[cameraIndex][3]);
            canvas.setColor(255, 255, 255, 255);

            float left = spriteRects[cameraIndex][0];
            float right = spriteRects[cameraIndex][2] + left;
            float top = spriteRects[cameraIndex][1];
            float bottom = spriteRects[cameraIndex][3] + top;

            // Any exception from drawing the border is ignored so the center marker still draws.
            try {
                canvas.drawLine(left, top, left, bottom);
                canvas.drawLine(left, bottom, right, bottom);
                canvas.drawLine(right, top, right, bottom);
                canvas.drawLine(left, top, right, top);
            } catch (Exception e) {
            }

            canvas.drawTexture(images[266],
                    spriteRects[cameraIndex][0] + spriteRects[cameraIndex][2] / 2.0F,
                    spriteRects[cameraIndex][1] + spriteRects[cameraIndex][3] / 2.0F,
                    3);
        } else {
            // Markers on the photo spots
            for (int i = 0; i < cardCount; i++) {
                canvas.drawTexture(images[296],
                        spriteRects[i][0] + spriteRects[i][2] / 2.0F + offsetX,
                        spriteRects[i][1] + spriteRects[i][3] / 2.0F,
                        3);
            }
        }

        // Mode icons with color tinting
        float[][] tints = {
            {1.0F, 0.5F, 0.5F}, {0.5F, 1.0F, 0.5F},
            {1.0F, 0.5F, 0.5F}, {0.5F, 0.5F, 1.0F}
        };
        // Each tint uses one value for all three channels, so it only dims. Icon 267 reads column
        // 0, 268 reads column 1 and 269 reads column 2, so the icon for the current mode is drawn
        // at full brightness. Mode 2 shares mode 0's row.
        canvas.setTint(tints[cameraMode][0], tints[cameraMode][0], tints[cameraMode][0]);
        canvas.drawTexture(images[267],
                (10 - canvas.offsetX) + 120, 10 - canvas.offsetY,
                0);

        canvas.setTint(tints[cameraMode][1], tints[cameraMode][1], tints[cameraMode][1]);
        canvas.drawTexture(images[268],
                (10 - canvas.offsetX) + 240, 10 - canvas.offsetY,
                0);

        if (isFlagSet(20)) {
            canvas.setTint(tints[cameraMode][2], tints[cameraMode][2], tints[cameraMode][2]);
            canvas.drawTexture(images[269],
                    (10 - canvas.offsetX) + 360, 10 - canvas.offsetY,
                    0);
        }

        // The tint is reset so nothing drawn later inherits it.
        canvas.setTint(1.0F, 1.0F, 1.0F);

        // Photo placement confirmation
        if (state == 61) {
            drawOverlay();
            canvas.drawTexture(images[9],
                    177.0F, 160.0F,
                    0);
            drawImage(dragPreview,
                    177 + (frameSizes[0] - frameSizes[2]) / 2 + 2,
                    180, frameSizes[2], frameSizes[3]);
        }

        // Album list
        if (state == 71 && albumList != null) {
            albumList.draw();
        }

        // Photo slot selection display
        if (state == 63) {
            canvas.setColor(0, 0, 0, 64);
            canvas.fillScreen();
            canvas.setAlpha(255);
            drawPageItems(catIndex);
        }

        // Replacement confirmation
        if (state == 64) {
            drawOverlay();
            canvas.drawTexture(images[9],
                    177.0F, 160.0F,
                    0);
            drawImage(anchorSprites[deleteSlot],
                    177 + (frameSizes[0] - frameSizes[2]) / 2 + 2,
                    180, frameSizes[2], frameSizes[3]);
        }
    }

    private void handleInput() {
        // Input is enabled just for this toggle check, so the switch responds even when input is
        // off. The previous enabled state is then restored.
        boolean wasHeld = input.enabled;
        input.enable();

        if (input.isTapped(104, 594, 75, 76)) {
            // The setting toggles between 0 and 1.
            counters[16] ^= 1;
            saveData();
        }

        if (!wasHeld) {
            input.disable();
        }

        switch (pendingAction) {
            case 1:
                sound.playSe(1);
                finished2 = false;
                spriteManager.clear();
                spriteManager.addButton(0,
                        230, 230,
                        -1, null,
                        10 - canvas.offsetX, 10 - canvas.offsetY,
                        122, 128,
                        0, 0);
                // If the saved setting no longer matches the current one, everything is reset and
                // restarted. Otherwise Back falls through to the slider handling.
                if (counters[16] != (highRes ? 1 : 0)) {
                    resetState();
                    initialized = false;
                    restartPending = true;
                    curProc = 2;
                    cursorX = 2;
                    state = 0;
                    stateTimer = 0;
                    spriteManager.clear();
                    releaseResources();
                    break;
                }
                // intentional fall-through
            default:
                // Volume sliders
                if (input.isHeld(buyPoint[0] - 30, buyPoint[1] - 10, 396, 80)) {
                    // 33 px per step. A touch at base + 200 gives step 6. The touch area starts 30
                    // px left of base, and those points truncate to step 0.
                    int step = (input.x[input.pointer] - buyPoint[0]) / 33;
                    // The level moves one step per frame toward the finger and is clamped to 0
                    // through 10. A clamped step plays no sound and saves nothing.
                    if (counters[3] < step) {
                        counters[3]++;
                        if (counters[3] > 10) {
                            counters[3] = 10;
                        } else {
                            sound.playSe(2);
                            // The volume is the level times 10, from 0 to 100.
                            sound.setBgmVolume(counters[3] * 10);
                            saveData();
                        }
                    } else if (counters[3] > step) {
                        counters[3]--;
                        if (counters[3] < 0) {
                            counters[3] = 0;
                        } else {
                            sound.playSe(2);
                            sound.setBgmVolume(counters[3] * 10);
                            saveData();
                        }
                    }
                }
                if (input.isHeld(rightPanelPos[0] - 30, rightPanelPos[1] - 10, 396, 80)) {
                    int step = (input.x[input.pointer] - rightPanelPos[0]) / 33;
                    if (counters[2] < step) {
                        counters[2]++;
                        if (counters[2] > 10) {
                            counters[2] = 10;
                        } else {
                            sound.playSe(2);
                            sound.setSeVolume(counters[2] * 10);
                            saveData();
                        }
                    } else if (counters[2] > step) {
                        counters[2]--;
                        if (counters[2] < 0) {
                            counters[2] = 0;
                        } else {
                            sound.playSe(2);
                            sound.setSeVolume(counters[2] * 10);
                            saveData();
                        }
                    }
                }
        }
    }
}
