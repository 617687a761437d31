package jp.co.cymevan.nekoatsume;

import java.util.Random;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;
import jp.co.cymevan.widget.Viewport;

public class GameScreen extends Scene {
    public ScreenFader fader;
    public int tick;
    public int tickCount;
    public Canvas2 canvas;
    public Resources input;
    public SoundPlayer sound;
    public AnimationPlayer cat;
    public DialogBox dialog;
    public SpriteManager spriteManager;
    public int cursorX;
    public Random random;
    public EffectList dialogBox;
    int scrollX;
    public int counterB;
    Viewport balloon;
    public boolean awaitingResponse;
    public boolean exitRequested;
    public boolean flyerLoaded;
    public boolean loaded2;
    boolean paused;
    private long startTime;
    private int flyerIndex;
    public int endChoice;
    private int state;
    private int stateTimer;
    private Texture logoImage;
    private Texture gearImage;
    private Texture bannerImage;
    private boolean initialized2;
    private AdvAppManager itemList2;
    private Texture flyerImageA;
    private Texture flyerImageB;
    private String lastAikotoba;
    private boolean debugMode = false;
    private boolean cheatMode = false;
    private boolean firstVisit = false;
    private int selectedFlyer = 0;
    boolean isTransitioning = false;
    private boolean confirmingQuit = false;
    public int[] flagBits = new int[50];
    public byte[] ownedCounts = new byte[300];
    public int[] slotIds = new int[30];
    public boolean[] slotActive = new boolean[30];
    public short[][] catData;
    public short[] itemCosts;
    public String[] soundNames;
    public Texture[] images;
    public NekoSprite[] animators;
    public Texture[] catImages;
    public int[][][] layouts;
    public int[][] offsets;
    public int[] counters;
    public boolean ready;
    public boolean loaded;
    public int[][] goodsTypes;
    public int[] idleTimes;
    public Texture[] backgroundImages;
    public boolean[] active;
    public String[] catLabels;
    public int[][] albumBits;
    boolean inputPending;
    String[] itemTitles;
    String statusText;
    private boolean[] animating;
    public int[] colorPalette;
    private boolean faceLoaded;
    private boolean finished;
    private boolean busyA;
    private boolean busyB;
    private int[][][] anchorTable;
    boolean hold;
    public int cooldown;
    public boolean confirmed;
    public int[] catIds2;
    public String[] nameStrings;
    public int[] catAges2;
    public int[][] catFlags;
    public int[] cachedSlots;
    private int[][] collection;
    private int[][] cardSizes;
    public boolean confirmDialogOpen;
    private int delayTimer;
    public GActivity activity;

    private void setUp() {
        postTaskIfIdle();
        this.canvas = getGraphics();
        this.input = getGSystem();
        this.sound = getAudio();
        this.sound.init(this.activity);
        this.sound.setChannelCount(12);
        this.cat = new AnimationPlayer(this);
        this.dialog = new DialogBox(this);
        this.cat.script = this.dialog;
        this.cat.setArea(50, 670, 320);
        this.cat.fontSize = 27;
        this.dialog.setPalette(this.colorPalette.length, this.colorPalette);
        this.fader = new ScreenFader(this, 4);
        postSceneSwitch();
        this.itemList2 = new AdvAppManager(this, this.activity.advAppId, this.activity.advAppKey);
        // Requires itemCosts to hold at least 32 entries; each gets its own index.
        for (int i = 0; i < 32; i++) {
            this.itemCosts[i] = (short) i;
        }
        this.spriteManager = new SpriteManager(this);
        this.spriteManager.visible = true;
        this.input.setDebug(this.debugMode);
        this.dialogBox = new EffectList();
        this.initialized2 = false;

        this.paused = false;
        this.random = new Random();
        this.random.setSeed(System.currentTimeMillis());

        this.statusText = "";
        // If the version lookup fails, statusText stays empty and the title shows only "Ver. ".
        try {
            this.statusText = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        // 16 points with three floats each fill the 48 slots; only x and y are read.
        float[] coords = new float[48];
        this.canvas.computeCirclePoints(coords, 16, 0.0f, 0.0f, 125.0f);
        // The loop runs 17 times over 16 points; i % 16 makes point 16 repeat point 0 so the ring
        // is closed.
        for (int i = 0; i < 17; i++) {
            this.layouts[0][i][0] = (int) coords[(i % 16) * 3 + 0];
            // The y component is squashed into an ellipse: radius 125 scaled by 90/250 gives 45,
            // matching offsets[0] below and the fallback table.
            this.layouts[0][i][1] = (int) (coords[(i % 16) * 3 + 1] * 90.0f / 250.0f);
        }
        this.canvas.computeCirclePoints(coords, 16, 0.0f, 0.0f, 185.0f);
        for (int i = 0; i < 17; i++) {
            this.layouts[1][i][0] = (int) coords[(i % 16) * 3 + 0];
            // Same flattening for the larger ring: 185 × 130 / 370 = 65.
            this.layouts[1][i][1] = (int) (coords[(i % 16) * 3 + 1] * 130.0f / 370.0f);
        }
        this.canvas.computeCirclePoints(coords, 16, 0.0f, 0.0f, 100.0f);
        for (int i = 0; i < 17; i++) {
            this.layouts[2][i][0] = (int) coords[(i % 16) * 3 + 0];
            this.layouts[2][i][1] = (int) coords[(i % 16) * 3 + 1];
        }

        // Fixed points used when the computed circle came back empty
        if (this.layouts[0][0][0] == 0 && this.layouts[0][0][1] == 0) {
            int[][][] pts = {
                {{125, 0}, {115, 17}, {88, 31}, {47, 41}, {0, 45}, {-47, 41}, {-88, 31}, {-115, 17}, {-125, 0}, {-115, -17}, {-88, -31}, {-47, -41}, {0, -45}, {47, -41}, {88, -31}, {115, -17}, {125, 0}},
                {{185, 0}, {170, 24}, {130, 45}, {70, 60}, {0, 65}, {-70, 60}, {-130, 45}, {-170, 24}, {-185, 0}, {-170, -24}, {-130, -45}, {-70, -60}, {0, -65}, {70, -60}, {130, -45}, {170, -24}, {185, 0}},
                {{100, 0}, {92, 38}, {70, 70}, {38, 92}, {0, 100}, {-38, 92}, {-70, 70}, {-92, 38}, {-100, 0}, {-92, -38}, {-70, -70}, {-38, -92}, {0, -100}, {38, -92}, {70, -70}, {92, -38}, {100, 0}}
            };
            for (int j = 0; j < 3; j++) {
                for (int i = 0; i < 17; i++) {
                    this.layouts[j][i][0] = pts[j][i][0];
                    this.layouts[j][i][1] = pts[j][i][1];
                }
            }
        }

        // Each row is the bounding box x, y, width, height of the matching ring in layouts, e.g.
        // -125, -45, 250, 90 for the 125 by 45 ellipse.
        this.offsets[0][0] = -125;
        this.offsets[0][1] = -45;
        this.offsets[0][2] = 250;
        this.offsets[0][3] = 90;
        this.offsets[1][0] = -185;
        this.offsets[1][1] = -65;
        this.offsets[1][2] = 370;
        this.offsets[1][3] = 130;
        this.offsets[2][0] = -100;
        this.offsets[2][1] = -100;
        this.offsets[2][2] = 200;
        this.offsets[2][3] = 200;
        // Each call adds canvas.offsetY to entries 1 and 3 of every anchor again, so setUp must
        // run only once per loaded table or the anchors drift further down each time.
        for (int j = 0; j < this.anchorTable.length; j++) {
            for (int i = 0; i < this.anchorTable[j].length; i++) {
                this.anchorTable[j][i][1] = this.anchorTable[j][i][1] + this.canvas.offsetY;
                int[] iArr = this.anchorTable[j][i];
                iArr[3] = iArr[3] + this.canvas.offsetY;
            }
        }
        // Which fade is started depends on whether this screen was entered through a transition.
        if (this.isTransitioning) {
            startFade(2, 4, 4);
        } else {
            startFade(1, 0, 4);
        }
    }

    private void clearScreen() {
        this.canvas.setColor(0, 0, 0, 255);
        this.canvas.fillScreen();
    }

    // Initializes a fresh save and upgrades older save layouts step by step
    private void updateState() {
        // counters[1] == 0 marks a fresh save; it is stamped straight to layout 5 so none of the
        // upgrade blocks below run on it.
        if (this.counters[1] == 0) {
            this.counters[0] = 5;
            this.counters[1] = 1;
            this.counters[2] = 7;
            this.counters[3] = 7;
            this.counters[4] = 1;
            this.counters[5] = 60;
            this.counters[6] = 0;
            this.counters[18] = 0;
            this.ownedCounts[0] = 100;
            for (int i = 0; i < this.slotIds.length; i++) {
                // -1 marks an empty slot; updateSlots skips these.
                this.slotIds[i] = -1;
            }
            for (int i = 0; i < 5; i++) {
                this.itemTitles[i] = "";
            }
            this.counters[10] = 0;
            this.counters[11] = 0;
            this.counters[12] = 0;
            // Only flags 10 to 49 are cleared; flags 0 to 9 keep their values.
            for (int i = 10; i < 50; i++) {
                this.flagBits[i] = 0;
            }
            this.lastAikotoba = "";
            if (this.firstVisit) {
                this.slotIds[1] = 13;
            }
            this.counterB = 0;
            this.counters[13] = 1;
            this.counters[16] = 0;
            saveGame(true);
        }
        // Upgrades are chained in ascending order and each one bumps counters[0] by one, so a
        // layout-1 save passes through 2, 3 and 4 in this single call and ends at 5. Keep new
        // steps in order and saved individually.
        if (this.counters[0] == 1) {
            // A backup is taken before this step overwrites slots 10 to 29.
            saveBackupSystem();
            this.counters[0] = 2;
            for (int i = 10; i < 30; i++) {
                this.slotIds[i] = -1;
            }
            this.counters[10] = 0;
            this.counters[11] = 0;
            this.counters[12] = 0;
            setFlag(30);
            setFlag(31);
            saveData();
        }
        if (this.counters[0] == 2) {
            for (int i = 10; i < 50; i++) {
                this.flagBits[i] = 0;
            }
            this.lastAikotoba = "";
            this.counters[0] = 3;
            saveData();
        }
        if (this.counters[0] == 3) {
            this.counters[14] = 0;
            this.counters[16] = 0;
            for (int j = 0; j < 10; j++) {
                for (int i = 0; i < 30; i++) {
                    this.collection[j][i] = -1;
                }
            }
            this.counters[0] = 4;
            saveData();
        }
        if (this.counters[0] == 4) {
            // A backup is taken before album, slot and cat flag data are cleared.
            saveBackupSystem();
            this.albumBits[140][0] = 0;
            this.albumBits[140][1] = 0;
            this.cachedSlots[140] = -1;
            this.counters[0] = 5;
            this.counters[18] = 0;
            for (int i = 0; i < 5; i++) {
                this.itemTitles[i] = "";
            }
            for (int i = 0; i < 150; i++) {
                for (int j = 0; j < 100; j++) {
                    this.catFlags[i][j + 100] = 0;
                }
            }
            saveData();
        }
        // ownedCounts[0] is reset to 100 on every load, whatever the save held.
        this.ownedCounts[0] = 100;
        if (this.cheatMode) {
            this.counters[5] = 99999;
            this.counters[6] = 999;
            saveGame(true);
        }
        // Volumes are stored in steps of ten; the default 7 becomes 70.
        this.sound.setBgmVolume(this.counters[2] * 10);
        this.sound.setSeVolume(this.counters[3] * 10);
    }

    private void updateLoading() {
        // Any touch during loading is remembered and lets the wait end early.
        if (this.input.isTouched()) {
            this.finished = true;
        }
        switch (this.state) {
            case 0:
                this.confirmingQuit = false;
                if (this.bannerImage != null) {
                    this.input.release(this.bannerImage);
                    this.bannerImage = null;
                }
                if (this.logoImage != null) {
                    this.input.release(this.logoImage);
                    this.logoImage = null;
                }
                if (this.gearImage != null) {
                    this.input.release(this.gearImage);
                    this.gearImage = null;
                }
                this.logoImage = this.input.loadImage("hplogo");
                this.gearImage = this.input.loadImage("load_gear");
                this.state = 1;
                this.stateTimer = 0;
                // The second start call follows the first, so the first only sets the start point
                // of the fade.
                this.fader.start(0, 255, 0);
                this.fader.start(0, 0, 64);
                this.finished = false;
                return;
            case 1:
                this.stateTimer++;
                // Waits nine frames before timing starts.
                if (this.stateTimer > 8) {
                    this.state = 2;
                    this.startTime = System.currentTimeMillis();
                }
                return;
            case 2:
                this.stateTimer++;
                // Animations are loaded here once; this frame falls through to the time check.
                if (!this.loaded2) {
                    if (this.activity.dialogHandler != null) {
                        this.activity.dialogHandler.removeCallbacks(this.activity.pendingTask);
                        this.activity.pendingTask = null;
                    }
                    loadAnimations();
                    this.state = 3;
                    break;
                } else {
                    return;
                }
            case 3:
                break;
            default:
                return;
        }
        // Elapsed time in tenths of a second; a tap shortens the wait
        long delta = (System.currentTimeMillis() - this.startTime) / 100;
        // A negative difference means the clock went backwards; it is treated as 5 seconds, which
        // passes the 3-second limit so loading cannot hang.
        if (delta < 0) {
            delta = 50;
        }
        // delta is in tenths of a second: 3.1 s gives 31 and ends loading on its own, while after
        // a tap 0.6 s (delta 6) is enough.
        if (delta > 30 || (this.finished && delta > 5)) {
            this.stateTimer = 0;
            this.state = 4;
            this.activity.onLoadingFinished();
            startFade(2, 4, 4);
        }
    }

    private void drawLogo() {
        this.canvas.setColor(255, 255, 255, 255);
        this.canvas.fillScreen();
        if (this.logoImage != null) {
            this.canvas.drawImage(this.logoImage, 320.0f, 480.0f, 3);
        }
    }

    private void updateMain() {
        switch (this.state) {
            case 0:
                this.hold = false;
                this.awaitingResponse = false;
                this.confirmed = false;
                this.cooldown = 0;
                this.exitRequested = false;
                this.flyerLoaded = false;
                if (this.logoImage != null) {
                    this.input.release(this.logoImage);
                    this.logoImage = null;
                }
                if (this.gearImage != null) {
                    this.input.release(this.gearImage);
                    this.gearImage = null;
                }
                if (this.stateTimer == 0) {
                    if (this.isTransitioning) {
                        onButtonPressed(0);
                    }
                    this.fader.start(2, 0, 255);
                    this.busyA = false;
                    this.busyB = false;
                    this.animators[2].setAnimation(this.random.nextInt(7));
                    if (!this.isTransitioning) {
                        // A failed load shows the create-save prompt and waits in state 50 for the
                        // answer.
                        if (!loadSaveData(false)) {
                            showMessage("未发现存档%r要制作%r新的存档吗？", 140);
                            this.state = 50;
                            break;
                        } else {
                            updateState();
                        }
                    }
                    if (this.balloon == null) {
                        // The -640 and +640 cancel, so the width is canvas.width + 780; a 640 wide
                        // canvas gives 1420.
                        int vx = (((this.canvas.width - 640) + 640) + 770) + 10;
                        this.balloon = new Viewport(this.input, -this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, vx, this.canvas.height, 0.64f);
                        this.balloon.setScrollArea(-this.canvas.offsetX, (-this.canvas.offsetY) - 200, this.canvas.width, 40);
                        this.balloon.x = this.scrollX;
                    }
                }
                this.stateTimer++;
                // Save-dependent setup starts on the sixth frame of state 0.
                if (this.stateTimer > 5) {
                    updateEventDay();
                    updateSeason();
                    loadSaveData(true);
                    this.delayTimer = 0;
                    if (!this.isTransitioning) {
                        // Run the script entry until it finishes
                        this.dialog.loadScript("evt00_data", "ENTRY_01_NEKO");
                        // The script is stepped to completion inside one frame, so it must reach
                        // state 0 on its own or this loop never returns.
                        do {
                            this.dialog.step();
                        } while (this.dialog.getState() != 0);
                    }
                    for (int i2 = 0; i2 < 150; i2++) {
                        // Active cats with no name (null or empty) get their label as the name.
                        if (this.active[i2] && (this.nameStrings[i2] == null || this.nameStrings[i2].equals(""))) {
                            this.nameStrings[i2] = this.catLabels[i2];
                        }
                    }
                    this.state = 1;
                    this.stateTimer = 0;
                    break;
                }
                break;
            case 1:
                this.faceLoaded = false;
                this.input.openArchive(0, "img_face");
                // Cases 1 to 11 do one chunk of loading per frame, so the title screen and its
                // progress pips keep updating between chunks.
                for (int i3 = 0; i3 < 46; i3++) {
                    if (this.catImages[i3] == null) {
                        this.catImages[i3] = this.input.loadArchiveImage(0, i3);
                    }
                }
                this.input.closeArchive(0);
                this.state = 2;
                break;
            case 2:
                updateGoodsRange(1, 0, 50);
                this.state = 3;
                break;
            case 3:
                updateGoodsRange(1, 50, 50);
                this.state = 4;
                break;
            case 4:
                this.state = 5;
                break;
            case 5:
                if (!this.isTransitioning) {
                    this.dialog.loadScript("evt00_data", "ENTRY_02_GOODS");
                    do {
                        this.dialog.step();
                    } while (this.dialog.getState() != 0);
                    this.dialog.loadScript("evt00_data", "ENTRY_03_SHOP");
                    do {
                        this.dialog.step();
                    } while (this.dialog.getState() != 0);
                    this.dialog.loadScript("evt00_data", "ENTRY_04_TAKARA");
                    do {
                        this.dialog.step();
                    } while (this.dialog.getState() != 0);
                }
                this.state = 6;
                break;
            case 6:
                loadGoodsImages(0);
                this.state = 7;
                break;
            case 7:
                refreshSlots();
                this.state = 8;
                break;
            case 8:
                // When flag 6 is set, time is not advanced and slots are not rechecked on this
                // load.
                if (!isFlagSet(6)) {
                    int tmpElapsed = advanceTime(false);
                    // Retry a few times when time passed but no cat showed up
                    if (tmpElapsed > 0 && countOccupied() == 0) {
                        for (int i4 = 0; i4 < 3; i4++) {
                            advanceTime(true);
                            if (countOccupied() > 0) {
                                break;
                            }
                        }
                    }
                    updateSlots();
                }
                this.state = 9;
                break;
            case 9:
                // Sounds are loaded in two halves over two frames; with an odd length the second
                // half gets the extra entry, e.g. 11 names load as 0 to 4, then 5 to 10.
                for (int i5 = 0; i5 < this.soundNames.length / 2; i5++) {
                    if (this.soundNames[i5] != null) {
                        this.sound.loadSound(this.soundNames[i5], i5);
                    }
                }
                this.state = 10;
                break;
            case 10:
                for (int i6 = this.soundNames.length / 2; i6 < this.soundNames.length; i6++) {
                    if (this.soundNames[i6] != null) {
                        this.sound.loadSound(this.soundNames[i6], i6);
                    }
                }
                this.state = 11;
                break;
            case 11:
                saveData();
                loadBackground(true);
                this.input.openArchive(0, "img_a_face");
                int[] tmpCats = new int[30];
                int count = 0;
                // Only indices 0 to 26 with nonzero catIds2 and catAges2 are candidates for the
                // face image.
                for (int i7 = 0; i7 < 27; i7++) {
                    if (!(this.catIds2[i7] == 0 || this.catAges2[i7] == 0)) {
                        tmpCats[count] = i7;
                        count++;
                    }
                }
                // With no qualifying index, 0 is used so that nextInt gets a positive bound;
                // nextInt(0) would throw.
                if (count == 0) {
                    tmpCats[0] = 0;
                    count = 1;
                }
                // The previous image is released before its field is replaced.
                if (this.flyerImageA != null) {
                    this.input.release(this.flyerImageA);
                }
                this.flyerImageA = this.input.loadArchiveImage(0, tmpCats[this.random.nextInt(count)]);
                this.input.closeArchive(0);
                this.input.openArchive(0, "img_flyer");
                int[] tmpCats2 = new int[30];
                int count2 = 0;
                for (int i8 = 0; i8 < 27; i8++) {
                    if (!(this.catIds2[i8] == 0 || this.catAges2[i8] == 0)) {
                        tmpCats2[count2] = i8;
                        count2++;
                    }
                }
                if (count2 == 0) {
                    tmpCats2[0] = 0;
                    count2 = 1;
                }
                if (this.flyerImageB != null) {
                    this.input.release(this.flyerImageB);
                }
                this.flyerIndex = tmpCats2[this.random.nextInt(count2)];
                this.flyerImageB = this.input.loadArchiveImage(0, this.flyerIndex);
                this.flyerLoaded = true;
                this.input.closeArchive(0);
                this.stateTimer = 0;
                startFade(3, 4, 4);
                this.ready = true;
                this.isTransitioning = false;
                this.animating[0] = true;
                this.animating[1] = true;
                this.ownedCounts[0] = 100;
                this.state = 12;
                this.selectedFlyer = -1;
                refreshSlotCounts();
                break;
            case 50:
                if (!this.confirmDialogOpen) {
                    // endChoice 0 means the player chose to create a new save; any other choice
                    // leads to the quit prompt.
                    if (this.endChoice == 0) {
                        loadSaveData(true);
                        updateState();
                        if (this.balloon == null) {
                            int vx2 = (((this.canvas.width - 640) + 640) + 770) + 10;
                            this.balloon = new Viewport(this.input, -this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, vx2, this.canvas.height, 0.64f);
                            this.balloon.setScrollArea(-this.canvas.offsetX, (-this.canvas.offsetY) - 200, this.canvas.width, 40);
                            this.balloon.x = this.scrollX;
                        }
                        // Setting stateTimer to 1 before returning to state 0 skips the
                        // first-frame block, so the save that was just created is not checked
                        // again and the "no save" prompt is not shown a second time.
                        this.stateTimer = 1;
                        this.state = 0;
                        break;
                    } else {
                        showMessage("结束游戏吗？%r选择「否」%r继续游戏", 140);
                        this.state = 51;
                        break;
                    }
                }
                break;
            case 51:
                if (!this.confirmDialogOpen) {
                    if (this.endChoice == 0) {
                        this.state = 52;
                        this.stateTimer = 0;
                        this.fader.start(0, 255, 64);
                        break;
                    } else {
                        // Declining to quit goes back to state 0 with stateTimer 0, so the missing
                        // save is detected and the prompt shown again.
                        this.state = 0;
                        this.stateTimer = 0;
                        break;
                    }
                }
                break;
            case 52:
                this.stateTimer++;
                // Waits five frames for the fade-out started in state 51 before leaving.
                if (this.stateTimer > 4) {
                    exitGame();
                    break;
                }
                break;
            default:
                break;
        }
    }

    private void drawTitle() {
        this.canvas.setColor(255, 255, 255, 255);
        this.canvas.fillScreen();
        this.canvas.setTextColor(22, 16, 0);
        this.canvas.setTextSize(20);
        Canvas2 canvas2 = this.canvas;
        canvas2.drawString("Ver. " + this.statusText, (float) (10 - this.canvas.offsetX), (float) (10 - this.canvas.offsetY), 0);
        this.canvas.drawImage(this.images[217], 320.0f, (float) (this.canvas.height - this.canvas.offsetY), 9);
        this.canvas.drawImage(this.images[220], 320.0f, 260.0f, 1);
        for (int i = 0; i < 10; i++) {
            Canvas2 canvas22;
            if (this.state < 20) {
                canvas22 = this.canvas;
                // While loading (state below 20) the first state - 1 pips use image 219 and the
                // rest 218; in state 4, pips 0 to 2 are 219. States 50 to 52 show all pips as 218.
                Texture texture = this.images[this.state - 1 <= i ? 218 : 219];
                canvas22.drawImage(texture, (i * 50) + 70, ((i % 2) * 45) + 571, 0);
            } else {
                canvas22 = this.canvas;
                Texture texture2 = this.images[218];
                canvas22.drawImage(texture2, (i * 50) + 70, ((i % 2) * 45) + 571, 0);
            }
        }
        this.animators[2].draw(this.canvas, 540, this.canvas.offsetY + 882, 0, 0);
        // While a confirm prompt state is active but its dialog is closed, the screen is dimmed.
        if ((this.state == 50 || this.state == 51) && !this.confirmDialogOpen) {
            this.canvas.setColor(0, 0, 0, 64);
            this.canvas.fillScreen();
            this.canvas.setAlpha(255);
        }
    }

    private void updateTimers() {
        for (int i = 0; i < 150; i++) {
            if (this.active[i]) {
                if (this.catData[i][3] > 0) {
                    short[] sArr = this.catData[i];
                    sArr[3] = (short) (sArr[3] - 1);
                }
                if (this.catData[i][2] > 0) {
                    short[] sArr2 = this.catData[i];
                    sArr2[2] = (short) (sArr2[2] - 1);
                    // Only the step from 1 to 0 gets here, so the cat is harvested and named once
                    // per countdown.
                    if (this.catData[i][2] == 0) {
                        harvestCat(i, true);
                        addRecentName(new StringBuilder(String.valueOf(this.catLabels[i])).append("返回").toString());
                    }
                }
            }
        }
    }

    private void updateSlots() {
        for (int i = 0; i < this.slotIds.length; i++) {
            // Slots holding -1 are empty and keep their previous slotActive value.
            if (this.slotIds[i] >= 0) {
                this.slotActive[i] = markMatches(i, true);
            }
        }
    }

    private int countOccupied() {
        int count = 0;
        for (int i = 0; i < 150; i++) {
            if (this.active[i] && isOccupied(i)) {
                count++;
            }
        }
        return count;
    }
}
