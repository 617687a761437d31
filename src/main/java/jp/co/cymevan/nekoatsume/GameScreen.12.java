package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.common.Viewport;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;

/**
 * Scene whose update methods run once per frame as state machines on the shared state field. A
 * state either returns or breaks out to the button setup that follows its switch.
 */
public class GameScreen extends Scene {
    public Fader fader;
    public int tick;
    public Canvas2 canvas;
    public Resources input;
    public SoundPlayer sound;
    public SpriteManager spriteManager;
    public int pendingAction;
    int scrollX;
    public int counterB;
    public ItemTable itemTable;
    Viewport balloon;
    public int totalItems;
    public Popup popup;
    public int endChoice;
    private int state;
    private int stateTimer;
    private int pageCount;
    private CatInfoPanel itemList;
    private int listIndex;
    private boolean doArrowEnter;
    private int selectedIndex;
    private float fadeAlpha;
    private int viewMode;
    private int pendingIndex;
    private int scrollOffset;
    private CatInfoPanel overlay;
    private boolean autoBuy = false;
    private float albumScale = 1.5F;
    /**
     * One entry per item id. The value 100 marks a one-off item as owned; any other value is a
     * stock count. Purchases keep stock counts at 99 or below, so they stay clear of 100 and
     * within a byte.
     */
    public byte[] ownedCounts = new byte[300];
    public String[][] textTable;
    public byte[][] itemData;
    public short[] itemFlags;
    public short[] itemCounts;
    public String[] itemTitles;
    public Texture[] images;
    public int[] counters;
    public boolean isDone;
    public String[] itemNames;
    public int[] imageIndex;
    public String[][] descriptions;
    public byte[] itemTypeInfo;
    public Texture[] itemImages;
    public int[] itemIds2;
    public int[] itemCosts2;
    public boolean[] isGold;
    public int[] itemPrices;
    public short[][] catSubTable;
    boolean ready;
    private boolean busyA;
    private boolean busyB;
    public String[] catLabels;
    private int choice;
    private int hoverIndex;
    private int[][] slotPositions2;
    private String[] pendingNames;
    private int[] priceIcons;
    private boolean blocked;
    public boolean confirmDialogOpen;
    public GActivity activity;

    /**
     * States 0 and 1 both break out of the switch into the page-button setup at the end, which
     * sets state 2. Every other state returns before reaching it. So moving to state 1 rebuilds
     * the buttons and fades back in.
     */
    private void updateCatInfoScene() {
        switch (state) {
            case 0:
                getimages(1);
                onButtonPressed(3);
                scrollOffset = 0;
                choice = 0;
                hoverIndex = -1;
                // Four slots per page, rounded up: 9 items give 3 pages and 0 items give 0 pages.
                pageCount = (totalItems + 3) / 4;
                itemList = new CatInfoPanel(this, pageCount, 1, 1);
                itemList.setPosition(-canvas.offsetX, -canvas.offsetY);
                itemList.setSize(canvas.width, canvas.height);
                itemList.setClip(-canvas.offsetX, -canvas.offsetY, canvas.width, canvas.height);
                itemList.setGrid(1, 1);
                itemList.clipping = false;
                itemList.setDirection(0);
                itemList.setSpacing(0, 0);
                itemList.setScrollMode(1);
                // One list entry per page. Each entry holds its page number, and the slots are
                // drawn separately in drawShop.
                for (int i = 0; i < pageCount; i++) {
                    int menuIdx = itemList.addItem(-1, "网页1");
                    itemList.setItemValue(menuIdx, 0, i);
                }
                itemList.scrollable = true;
                itemList.friction = 0.8F;
                itemList.pageSnapSpeed = 32.0F;
                itemList.pageSnapFrames = 31;
                itemList.scale = albumScale;
                itemList.build();
                itemList.setCurrent(choice);
                listIndex = 0;
                break;
            case 1:
                break;
            case 2:
                {
                    updateArrows();
                    int prevChoice = choice;
                    itemList.update(input, true);
                    // Integer arithmetic, with the multiply done before the divide so small scroll
                    // positions are not truncated to zero.
                    scrollOffset = itemList.scrollPosition * canvas.width / canvas.height;
                    choice = itemList.getCurrent();
                    if (choice != prevChoice) {
                        updateSlotImages();
                        hoverIndex = -1;
                        sound.play(2);
                    }
                    doArrowEnter = false;
                    // Arrow steps and slot taps are accepted only when the list is at rest on a
                    // page. The slot hit areas match the slot positions only in that case.
                    if (scrollOffset == 0 && itemList.velocity == 0.0F) {
                        doArrowEnter = true;
                    }
                    switch (pendingAction) {
                        case 0:
                            showPageMenu(3);
                            state = 10;
                            break;
                        case 1:
                            sound.play(0);
                            startFade(3, 4, 4);
                            spriteManager.setEffect(5);
                            spriteManager.setCursor(0);
                            break;
                        case 10:
                            // Scroll position and velocity are cleared before stepping so the list
                            // lands exactly on the next page. choice is stepped here as well,
                            // because the list is not updated again this frame.
                            if (doArrowEnter && choice > 0) {
                                itemList.scrollPosition = 0;
                                itemList.velocity = 0.0F;
                                itemList.scrollBy(-1);
                                scrollOffset = 0;
                                choice--;
                                hoverIndex = -1;
                            }
                            break;
                        case 11:
                            if (doArrowEnter && choice < pageCount - 1) {
                                itemList.scrollPosition = 0;
                                itemList.velocity = 0.0F;
                                itemList.scrollBy(1);
                                scrollOffset = 0;
                                choice++;
                                hoverIndex = -1;
                            }
                            break;
                        case 22:
                            state = 99;
                            stateTimer = 0;
                            sound.play(0);
                            fader.fade(0, 255, 64);
                            isDone = true;
                            break;
                        default:
                            break;
                    }

                    if (doArrowEnter) {
                        switch (pendingAction) {
                            case 14:
                                // The tag is the slot number 0..3, and choice * 4 + tag gives the
                                // item index. For example, page 2 slot 1 gives 9. The bound test
                                // ignores empty slots on a short last page.
                                if (choice * 4 + spriteManager.getTag(0) < totalItems) {
                                    // The first tap selects a slot, the second one buys it
                                    if (hoverIndex != spriteManager.getTag(0)) {
                                        hoverIndex = spriteManager.getTag(0);
                                        sound.play(2);
                                        return;
                                    }
                                    selectedIndex = choice * 4 + hoverIndex;
                                    if (isFlagSet(2) && itemIds2[selectedIndex] != 4) {
                                        setAdvice(12);
                                        return;
                                    }
                                    if (isFlagSet(3)) {
                                        setAdvice(13);
                                        return;
                                    }
                                    // Refused when the item is already owned (100), or when the
                                    // stock plus the amount bought would pass 99. For example, 95
                                    // + 5 is refused, while 94 + 5 is allowed.
                                    if (ownedCounts[itemIds2[selectedIndex]] != 100 && (ownedCounts[itemIds2[selectedIndex]] == 0 || ownedCounts[itemIds2[selectedIndex]] + itemCosts2[selectedIndex] <= 99)) {
                                        sound.play(6);
                                        setYesNo("【" + itemNames[itemIds2[selectedIndex]] + "】%r确认购买吗？");
                                        state = 5;
                                        return;
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
            // Waits for the yes/no dialog to close. state is reset to 2 first, so every exit
            // returns to browsing except a one-off purchase, which moves to 20.
            case 5:
                if (!confirmDialogOpen) {
                    state = 2;

                    // endChoice 0 goes ahead with the purchase. Any other value only plays sound
                    // 1.
                    if (endChoice == 0) {
                        // The price is checked against the matching balance before anything is
                        // deducted. When funds are short, nothing changes.
                        if (isGold[selectedIndex]) {
                            if (counters[6] < itemPrices[selectedIndex]) {
                                sound.play(6);
                                setSystemMessage("【金鱼】不足...");
                                return;
                            }
                            counters[6] -= itemPrices[selectedIndex];
                        } else {
                            if (counters[5] < itemPrices[selectedIndex]) {
                                sound.play(6);
                                setSystemMessage("【银鱼】不足...");
                                return;
                            }
                            counters[5] -= itemPrices[selectedIndex];
                        }

                        // itemCosts2 picks what the purchase gives. 0 gives a one-off item with
                        // the stamp animation. 1..9 is added to that item's stock. 10..99 is added
                        // to counters[6]. 100 and above is added to counters[5].
                        if (itemCosts2[selectedIndex] == 0) {
                            state = 20;
                            stateTimer = 0;
                            fadeAlpha = 1.5F;
                            // Ownership is saved now, before the animation starts, so leaving
                            // during the animation still keeps the purchase.
                            ownedCounts[itemIds2[selectedIndex]] = 100;
                            this.saveData();
                        } else if (itemCosts2[selectedIndex] >= 10) {
                            if (itemCosts2[selectedIndex] >= 100) {
                                counters[5] += itemCosts2[selectedIndex];
                                this.saveData();
                            } else {
                                counters[6] += itemCosts2[selectedIndex];
                                this.saveData();
                            }
                        } else {
                            ownedCounts[itemIds2[selectedIndex]] += itemCosts2[selectedIndex];
                            this.saveData();
                        }

                        clearHint();
                        sound.play(8);
                        return;
                    }
                    sound.play(1);
                }
                return;
            case 10:
                if (handleTouch()) {
                    state = 1;
                }
                return;
            case 20:
                // fadeAlpha drops by 0.1 on frames 0..4, from 1.5 to about 1.0. Frames 5..29 only
                // wait. Frame 30 shows the message and moves on.
                switch (stateTimer) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        fadeAlpha -= 0.1F;
                        break;
                    case 4:
                        sound.play(7);
                        ownedCounts[itemIds2[selectedIndex]] = 100;
                        // Any id of 250 or more also marks entry 250 as owned.
                        if (itemIds2[selectedIndex] >= 250) {
                            ownedCounts[250] = 100;
                        }
                        fadeAlpha -= 0.1F;
                        break;
                    case 30:
                        fadeAlpha = 1.0F;
                        sound.play(6);
                        // Item 95 shows its own message and sets flags 20 and 21 instead of the
                        // usual message.
                        if (itemIds2[selectedIndex] == 95) {
                            setSystemMessage("【房屋】扩张了！");
                            setFlag(20);
                            setFlag(21);
                            balloon.x = scrollX;
                        } else {
                            setSystemMessage("【" + itemNames[itemIds2[selectedIndex]] + "】%r已购买！");
                            if (!isFlagSet(10)) {
                                setPendingId(2);
                            }
                        }
                        saveData();
                        state = 22;
                        break;
                    default:
                        break;
                }

                // Runs after the switch, so frame 30 is the last frame counted before state 22.
                ++stateTimer;
                return;
            // Waits until the purchase message is dismissed (blocked clears).
            case 22:
                if (!blocked) {
                    if (isFlagSet(2)) {
                        clearFlag(2);
                        setFlag(3);
                        setAdvice(13);
                        spriteManager.enable(0);
                    }

                    state = 2;
                    // Flag 21 is set here only by item 95. It leaves the shop the same way the
                    // close button does.
                    if (isFlagSet(21)) {
                        startFade(3, 4, 4);
                        spriteManager.setEffect(5);
                        spriteManager.setCursor(0);
                        return;
                    }
                }
                return;
            case 99:
                // Waits through about six frames of the fade-out before the query starts.
                if (stateTimer > 5) {
                    itemTable = new ItemTable(this, 8, null);
                    itemTable.startQuery();
                    state = 100;
                    spriteManager.clear();
                    viewMode = 1;
                    fader.fade(0, 0, 64);
                    return;
                }
                ++stateTimer;
                return;
            case 100:
                // resultCode is read only once the activity stops waiting. Codes other than 0 and
                // 1 keep this state polling.
                if (!activity.isWaiting) {
                    switch (itemTable.resultCode) {
                        case 0:
                            state = 101;
                            spriteManager.clear();
                            spriteManager.add(0, 226, 226, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 1, 0);
                            // Sprites 4..7 are the four slots, tagged 0..3 so getTag(0) gives the
                            // slot tapped.
                            for (int i = 0; i < 4; ++i) {
                                spriteManager.add(i + 4, 1000, 1000, -1, null, slotPositions2[i][0], slotPositions2[i][1], 282, 290, 14, i);
                            }
                            spriteManager.add(9, 303, 303, -1, null, 36, 740, 594, 97, 25, 0);
                            viewMode = 2;
                            return;
                        case 1:
                            sound.play(6);
                            setSystemMessage("道具获取失败%r请确认%r网络情况");
                            state = 105;
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 101:
                switch (pendingAction) {
                    case 1:
                        isDone = false;
                        state = 110;
                        stateTimer = 0;
                        fader.fade(0, 255, 64);
                        return;
                    case 14:
                        pendingIndex = spriteManager.getTag(0);
                        itemTable.startPurchase(pendingIndex);
                        state = 102;
                        return;
                    case 25:
                        state = 120;
                        return;
                    default:
                        return;
                }
            case 102:
                {
                    int result = itemTable.waitForResult();
                    // A negative result means the purchase is still pending.
                    if (result >= 0) {
                        switch (result) {
                            case 1:
                                state = 101;
                                setSystemMessage(pendingNames[pendingIndex] + "%r已购入！");
                                return;
                            default:
                                state = 129;
                                setSystemMessage("已购入。");
                                return;
                        }
                    }
                    return;
                }
            case 105:
                if (!blocked) {
                    state = 110;
                    stateTimer = 0;
                    fader.fade(0, 255, 64);
                }
                return;
            case 110:
                // After the fade-out, state 1 rebuilds the shop page through the setup below the
                // switch.
                if (stateTimer > 5) {
                    state = 1;
                    return;
                }
                ++stateTimer;
                return;
            case 120:
                // A status of 2 reports failure at once. Otherwise the task is watched until it
                // stops being busy.
                if (activity.mainTask.getStatus() == 2) {
                    state = 129;
                    setSystemMessage("通信失败%r请确认%r网络情况");
                    return;
                }
                state = 121;
                return;
            case 121:
                if (!activity.mainTask.busy) {
                    if (activity.mainTask.failed) {
                        // The failure flag is cleared so the same failure is not reported again on
                        // a later attempt.
                        activity.mainTask.failed = false;
                        state = 129;
                        setSystemMessage("通信失败%r请确认%r网络情况");
                        return;
                    }
                    state = 122;
                    stateTimer = 0;
                }
                return;
            case 122:
                // Waits one frame before restoring.
                if (stateTimer > 0) {
                    activity.mainTask.restore(this);
                    state = 101;
                }
                ++stateTimer;
                return;
            case 129:
                if (!blocked) {
                    state = 101;
                }
                return;
            default:
                return;
        }

        // Set up the shop page buttons
        fader.fade(0, 0, 64);
        viewMode = 0;
        spriteManager.clear();
        busyA = false;
        busyB = false;
        spriteManager.add(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
        spriteManager.add(1, 12, 12, -1, null, 10 - canvas.offsetX + 21 - 13, 380, 90, 90, 10, 0);
        // Arrow buttons repeat while held down.
        spriteManager.repeat[1] = true;
        spriteManager.add(2, 13, 13, -1, null, canvas.width - canvas.offsetX - 90 + 21 + 13, 380, 90, 90, 11, 0);
        spriteManager.repeat[2] = true;
        for (int i = 0; i < 4; ++i) {
            spriteManager.add(i + 4, 1000, 1000, -1, null, slotPositions2[i][0], slotPositions2[i][1], 282, 290, 14, i);
        }
        spriteManager.add(9, 204, 204, -1, null, 114 - canvas.offsetX, 10 - canvas.offsetY, 168, 102, 22, 0);
        state = 2;
        updateArrows();
        // While flag 2 is set, the close and sprite-9 buttons stay disabled.
        if (isFlagSet(2)) {
            spriteManager.disable(0);
            spriteManager.disable(9);
            setAdvice(12);
            setPendingId(1);
        }
    }

    /**
     * Removes a pending resume task from the handler and drops the reference. The reference is
     * dropped even when there is no handler.
     */
    private void clearCallbacks() {
        if (activity.resumeTask != null) {
            if (activity.closeHandler != null) {
                activity.closeHandler.removeCallbacks(activity.resumeTask);
            }

            activity.resumeTask = null;
        }

    }

    /**
     * Left is disabled on the first page and right on the last. With 0 pages both are disabled,
     * because choice 0 is not below -1.
     */
    private void updateArrows() {
        int i = pageCount;
        if (choice != 0) {
            spriteManager.enabled[1] = true;
            spriteManager.grayed[1] = false;
        } else {
            spriteManager.enabled[1] = false;
            spriteManager.grayed[1] = true;
        }

        if (choice < i - 1) {
            spriteManager.enabled[2] = true;
            spriteManager.grayed[2] = false;
        } else {
            spriteManager.enabled[2] = false;
            spriteManager.grayed[2] = true;
        }

    }

    private void drawShop() {
        prepareImages(208);
        float closeX = canvas.width - canvas.offsetX - 28;
        float closeY = -canvas.offsetY + 28;
        canvas.drawImage(images[207], closeX, closeY, 4);
        if (viewMode == 0) {
            if (itemList != null) {
                itemList.draw();
            }
            // Draw the current page and its neighbours while scrolling
            for (int i = -4; i < 8; i++) {
                int index = choice * 4 + i;
                if (index >= 0 && index < totalItems) {
                    int itemId = itemIds2[index];
                    int x = slotPositions2[(i + 4) % 4][0] + ((i + 4) / 4 - 1) * canvas.width - scrollOffset;
                    // Skips slots lying fully off screen. A slot is 282 wide, and 300 allows some
                    // margin.
                    if (x <= canvas.width - canvas.offsetX && x + 300 >= 0) {
                        int y = slotPositions2[(i + 4) % 4][1];
                        canvas.drawImage(images[isGold[index] ? 210 : 209], x, y, 0);
                        // Item 95 is drawn without the 4,10 offset used for the other items.
                        if (itemId == 95) {
                            canvas.drawImage(itemImages[imageIndex[itemId]], x + 141, y + 145, 3);
                        } else {
                            canvas.drawImage(itemImages[imageIndex[itemId]], x + 141 + 4, y + 145 + 10, 3);
                        }
                        if ((itemId < 95 || itemId >= 100) && itemTypeInfo[itemId] < 2) {
                            canvas.drawImage(images[itemTypeInfo[itemId] == 0 ? 287 : 286], x + 21, y + 75, 0);
                        }
                        if (autoBuy && isFlagSet(10) && itemCosts2[index] == 0) {
                            ownedCounts[itemId] = 100;
                        }
                        // 206 marks an owned item. 205 marks an item whose stock is too high to
                        // buy another batch.
                        if (ownedCounts[itemId] == 100) {
                            canvas.drawImage(images[206], x + 141 + 4, y + 145 + 10, 3);
                        } else if (ownedCounts[itemId] != 0 && ownedCounts[itemId] + itemCosts2[index] > 99) {
                            canvas.drawImage(images[205], x + 141 + 4, y + 145 + 10, 3);
                        }
                        canvas.setFontSize(24);
                        canvas.setColor(0, 0, 0);
                        canvas.drawString(itemNames[itemId], x + 141, y + 30, 1);
                        drawNumber(itemPrices[index], (float) (x + 220), (float) (y + 268), isGold[index] ? 1 : 2);
                    }
                }
            }
            canvas.drawImage(images[316], 26.0F, 716.0F, 0);
            if (hoverIndex >= 0) {
                String[] lines = new String[3];
                Resources.splitLines(descriptions[itemIds2[choice * 4 + hoverIndex]][0], lines);
                canvas.setFontSize(24);
                canvas.setColor(0, 0, 0);
                for (int i = 0; i < 3; i++) {
                    canvas.drawString(lines[i], 64.0F, i * 38 + 754, 0);
                }
                // The highlight frame uses the resting slot positions, so it is drawn only when
                // the page is not scrolled.
                if (scrollOffset == 0) {
                    float frameX = slotPositions2[hoverIndex][0] - 2;
                    float frameY = slotPositions2[hoverIndex][1] - 2;
                    canvas.drawImage(images[274], frameX, frameY, 0);
                    canvas.setAlpha(input.pulse(tick, 16) * 16);
                    canvas.drawImage(images[275], frameX, frameY, 0);
                    canvas.setAlpha(255);
                }
            }
            // During the purchase animation states, the stamp is scaled by fadeAlpha over the slot
            // that was confirmed. A purchase needs hoverIndex set, so the slot is valid here.
            if (state >= 20 && state <= 22) {
                int x = slotPositions2[(hoverIndex + 4) % 4][0];
                int y = slotPositions2[(hoverIndex + 4) % 4][1];
                canvas.setScale(fadeAlpha);
                canvas.drawImage(images[206], x + 141 + 4, y + 145 + 10, 19);
                canvas.setScale(1.0F);
            }
            drawHeader(choice + 1, pageCount);
        } else if (viewMode == 2) {
            for (int i = 0; i < 4; i++) {
                int x = slotPositions2[(i + 4) % 4][0];
                int y = slotPositions2[(i + 4) % 4][1];
                canvas.drawImage(images[211], x, y, 0);
                canvas.drawImage(images[priceIcons[i]], x + 141 + 4, y + 145 + 10, 3);
                canvas.setColorRGBA(0, 0, 0, 255);
                canvas.setFontSize(30);
                canvas.drawString(pendingNames[i], x + 141 + 4, y + 44, 3);
                itemTable.priceTexts[i].length();
                canvas.drawImage(images[212], x + 141 + 4, y + 290 - 20 - 15 - 8, 3);
                // Outline: the price shifted one pixel each way, then the price on top
                canvas.setColorRGBA(16, 16, 0, 255);
                canvas.setFontSize(32);
                canvas.drawString(itemTable.priceTexts[i], x + 141 + 4 - 1, y + 290 - 20 - 15 - 6, 3);
                canvas.drawString(itemTable.priceTexts[i], x + 141 + 4 + 1, y + 290 - 20 - 15 - 6, 3);
                canvas.drawString(itemTable.priceTexts[i], x + 141 + 4, y + 290 - 20 - 15 - 6 - 1, 3);
                canvas.drawString(itemTable.priceTexts[i], x + 141 + 4, y + 290 - 20 - 15 - 6 + 1, 3);
                canvas.setColorRGBA(32, 32, 16, 255);
                canvas.drawString(itemTable.priceTexts[i], x + 141 + 4, y + 290 - 20 - 15 - 6, 3);
            }
            if (state == 102) {
                float frameX = slotPositions2[pendingIndex][0] - 2;
                float frameY = slotPositions2[pendingIndex][1] - 2;
                canvas.drawImage(images[274], frameX, frameY, 0);
                canvas.setAlpha(input.pulse(tick, 16) * 16);
                canvas.drawImage(images[275], frameX, frameY, 0);
                canvas.setAlpha(255);
            }
            // Refreshes once per request, because the flag is cleared before refresh runs.
            if (activity.mainTask.needsRefresh) {
                activity.mainTask.needsRefresh = false;
                activity.mainTask.refresh();
            }
        }
        // Waiting indicator
        if (activity.isWaiting && state != 200 || popup != null) {
            canvas.setScale(1.0F + input.pulse(tick, 20) / 100.0F);
            canvas.drawImage(images[315], 320.0F, 480.0F, 19);
            canvas.setScale(1.0F);
        }
        // Messages and then sprites are drawn last so the buttons sit on top.
        drawMessages();
        spriteManager.draw(0);
    }

    /**
     * Same layout as the shop: states 0 and 1 break out to the button setup, and the other states
     * return.
     */
    private void updatePresentBox() {
        switch (state) {
            case 0:
                loadGiftResources();
                onButtonPressed(15);
                overlay = new CatInfoPanel(this, 100, 1, 1);
                overlay.setPosition(26, 120);
                overlay.setSize(520, 214);
                overlay.setGrid(3, 1);
                overlay.setDirection(1);
                overlay.setSpacing(12, 12);
                overlay.setScrollMode(0);
                // The list is filled from the last entry to the first, so the highest index is
                // shown at the top. Each item stores its table index, because list position and
                // table index differ.
                for (int i = counterB - 1; i >= 0; i--) {
                    int entryIdx = overlay.addItem(-1, catLabels[catSubTable[i][0]]);
                    overlay.setItemValue(entryIdx, 0, i);
                }
                overlay.scrollable = true;
                overlay.showScrollBar = true;
                overlay.build();
                overlay.setCurrent(0);
                overlay.setItemHeight(60);
                overlay.setIndicatorRect(150, 138, 216, 67);
                state = 1;
                break;
            case 1:
                break;
            case 2:
                if (overlay != null) {
                    overlay.handleInput(input);
                    int tapped = overlay.getTappedItem(input);
                    if (tapped >= 0) {
                        // Collect one entry and rebuild the list
                        sound.play(9);
                        int entry = overlay.getItemValue(tapped, 0);
                        // Column 2 is added to counters[5] and column 3 to counters[6].
                        counters[5] += catSubTable[entry][2];
                        counters[6] += catSubTable[entry][3];
                        removeEntry(entry);
                        // The list is rebuilt from the table after removal so each item's stored
                        // index matches the table again. When nothing is left, the list and the
                        // collect-all button are removed.
                        if (counterB != 0) {
                            overlay.clearItems();
                            for (int i = counterB - 1; i >= 0; i--) {
                                int entryIdx = overlay.addItem(-1, catLabels[catSubTable[i][0]]);
                                overlay.setItemValue(entryIdx, 0, i);
                            }
                            overlay.scrollBy(0);
                        } else {
                            overlay.release();
                            overlay = null;
                            spriteManager.disable(1);
                        }
                        saveData();
                    }
                }
                switch (pendingAction) {
                    case 0:
                        showPageMenu(4);
                        state = 10;
                        return;
                    case 1:
                        sound.play(0);
                        startFade(3, 4, 4);
                        spriteManager.setEffect(5);
                        spriteManager.setCursor(0);
                        return;
                    case 16:
                        // Collect all entries at once
                        sound.play(9);
                        // Adds every entry's amounts, then empties the table by setting counterB
                        // to 0.
                        for (int i = 0; i < counterB; i++) {
                            counters[5] += catSubTable[i][2];
                            counters[6] += catSubTable[i][3];
                        }
                        counterB = 0;
                        if (overlay != null) {
                            overlay.release();
                            overlay = null;
                        }
                        spriteManager.disable(1);
                        saveData();
                        return;
                    default:
                        return;
                }
            case 10:
                if (handleTouch()) {
                    state = 1;
                }
                return;
            default:
                return;
        }
        spriteManager.clear();
        busyA = false;
        busyB = false;
        spriteManager.add(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
        spriteManager.add(1, 263, 263, -1, null, 131, 790, 378, 71, 16, 0);
        // The collect-all button is disabled when there is nothing to collect.
        if (counterB == 0) {
            spriteManager.disable(1);
        }
        state = 2;
    }
}
