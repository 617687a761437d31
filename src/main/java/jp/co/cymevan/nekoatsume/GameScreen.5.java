package jp.co.cymevan.nekoatsume;
import android.content.Intent;
import android.net.Uri;
import jp.co.cymevan.framework.core.Animation;
import jp.co.cymevan.framework.core.Canvas2;
import jp.co.cymevan.framework.core.NekoSprite;
import jp.co.cymevan.framework.core.Resources;
import jp.co.cymevan.framework.core.Scene;
import jp.co.cymevan.framework.core.SoundPlayer;
import jp.co.cymevan.framework.core.Texture;
import jp.co.cymevan.util.Viewport;

public class GameScreen extends Scene {
    public ScreenFader fader;
    public int curProc;
    public int cursorX;
    public Canvas2 canvas;
    public Resources input;
    public SoundPlayer sound;
    public SpriteManager spriteManager;
    public int pendingAction;
    public EffectList dialogBox;
    public NekoSprite bgSprite;
    int scrollX;
    Texture giftImage;
    int selectedIndex;
    int giftIndex;
    int giftX;
    float giftScale;
    int catSlot;
    public int counterB;
    Viewport balloon;
    public boolean awaitingResponse;
    public boolean exitRequested;
    public boolean closePending;
    int pendingCategory;
    boolean swipeLatched;
    int pendingPhotoIndex;
    private int flyerIndex;
    private long timeStamp;
    public int endChoice;
    private int state;
    private int stateTimer;
    private boolean hasPendingDialog;
    private AdvAppManager itemList2;
    private int focusRow;
    private Viewport gauge;
    private boolean holdingTouch = false;
    boolean isTransitioning = false;
    private boolean initialized = false;
    private boolean confirmingQuit = false;
    public boolean paused = false;
    public Animation[] animations = new Animation[1];
    public int[] counts = new int[10];
    public int[] lockFlags = new int[50];
    public byte[] ownedCounts = new byte[300];
    public int[] slotIds = new int[30];
    public byte[][] byteGrid;
    public Texture[] images;
    public NekoSprite[] animators;
    public int[] counters;
    public long[] timestamps;
    public String[] itemNames;
    public int[] imageIndex;
    public boolean[] collectable;
    public int[][][] anchorTable;
    public int[] flagBits;
    public int[] catCounts;
    public Texture[] itemImages;
    public Texture[] backgroundImages;
    public short[] catGiftTypes;
    String[] giftNames;
    int[] giftFrameIds;
    int[] giftTypeIds;
    boolean selected;
    int currentSlot;
    private boolean[] animating;
    private boolean faceLoaded;
    private boolean busyA;
    private boolean busyB;
    private boolean adviceShown;
    private int holdFrames;
    private boolean changed;
    private int currentId;
    private int[][][] goodsFrames;
    boolean hold;
    public int cooldown;
    public boolean confirmed;
    public boolean closing;
    public String[] catLabels;
    public String dailyUrl;
    private int[] easingIds;
    private boolean finished2;
    private boolean inputLocked;
    private String aikotobaWord;
    private String[] giftMessages;
    private boolean blocked;
    private int advice;
    public boolean confirmDialogOpen;
    private int[] boxPos;
    public GActivity activity;

    // Per-frame update of the main screen state machine.
    private void updateState2() {
        // States: 0 enters the screen, 1 rebuilds the buttons, 2 is idle, 5 and 6 handle quitting,
        // 10 is the page menu, 20 and 21 pick and apply a slot item, 25 waits to leave, and 50 to
        // 52 run the gift sequence.
        switch(this.state) {
            case 0:
                releaseSlotImages(0);
                onButtonPressed(4);
                showSubtitle("bgm_main");
                prepareMainScene();
                // falls through to rebuild the main screen buttons
            case 1:
                // Every pass through state 1 clears all buttons first, so the adds below never
                // stack on a previous set.
                spriteManager.clear();
                busyA = false;
                busyB = false;
                // Subtracting the canvas offset keeps this button 10 px in from the visible
                // top-left corner, whatever the offset is.
                spriteManager.addButton(0, 230, 230, -1, null, (10 - this.canvas.offsetX), (10 - this.canvas.offsetY), 122, 128, 0, 0);
                // Indexes 0 and 7 are the two slot positions. Case 30 reaches them as currentSlot
                // * 7, so slot 1 maps to index 7.
                if (slotIds[0] >= 0){drawSprite(1,0,goodsFrames[counters[14]][0][2],goodsFrames[counters[14]][0][3],30,0);}
                if (slotIds[7] >= 0){drawSprite(3,0,goodsFrames[counters[14]][7][2],goodsFrames[counters[14]][7][3],30,1);}
                if (isFlagSet(10)){
                    if (slotIds[0] < 0){
                        // The button sits 42+10 px left of and 102+10 px above the frame point.
                        // For example, a frame point of (300, 400) gives (248, 288).
                        if(animating[0]){spriteManager.addButton(1, 1000, 1000, -1, null, (goodsFrames[counters[14]][0][2]- 42- 10), (goodsFrames[counters[14]][0][3]- 102- 10), 104, 122, 42, 0);}
                    }
                    if (slotIds[7] < 0 && animating[1]){
                        if (isFlagSet(20)){spriteManager.addButton(3, 1000, 1000, -1, null, (goodsFrames[counters[14]][7][2]- 42- 10), (goodsFrames[counters[14]][7][3]- 102- 10), 104, 122, 42, 1);}
                    }
                }
                if (this.counterB > 0) {
                    spriteManager.addButton(2, 258, 258, -1, null, 370, (this.canvas.height - this.canvas.offsetY - 70), 230, 68, 4, 0);
                }
                // State 1 runs once per rebuild and always leaves for the idle state.
                this.state = 2;
                if(isFlagSet(21)){
                    clearFlag(21);
                    setAdvice(20);
                }
                if(!isFlagSet(1)&&!isFlagSet(10)){
                    setAdvice(10);
                    setPendingId(0);
                }
                if(isFlagSet(5)){
                    clearFlag(1);
                    setAdvice(18);
                }
                if (isFlagSet(10)){placeSprites(true);}
                if (isFlagSet(10)){
                    // Integer division truncates toward zero, so a timeStamp of -300999 gives -300
                    // and shows nothing. The message needs at least -301000, and only appears when
                    // no advice is pending.
                    if(advice<=0 && timeStamp/1000 < -300){
                        setSystemMessage("返回上次更新%r之前的时间点%r[" + formatDate((timestamps[0] - timeStamp)) + "]");
                    }
                }
                // Clears the last picked id and photo index so a new action never starts from a
                // stale choice.
                currentId = -1;
                pendingPhotoIndex = -1;
                break;
            case 2:
                if (faceLoaded) {
                	initialized=false;
                    isTransitioning = true;
                    curProc = 2;
                    cursorX = 2;
                    state = 0;
                    stateTimer = 0;
                    spriteManager.clear();
                    releaseResources();
                }
                // The hold count only grows while at least two icons are hit and a touch is held.
                // Any other frame resets it to 0.
                if(countHitIcons()>=2 && holdingTouch){
                	holdFrames++;
                }
                else{
                	holdFrames = 0;
                }
                // The 41st held frame toggles the gauge. Because the count is reset afterwards,
                // holding on toggles again only after another 41 frames.
                if(holdFrames > 40){
                	if(!changed){
                		changed=true;
                		initGauge();
                	}
                	else{
                		changed=false;
                		gauge = null;
                	}
                	holdFrames = 0;
                }
                
                // While the gauge is shown, the rest of the idle work is skipped, so menu actions
                // and gift arrivals wait until it is closed.
                if (changed) {
                	gauge.update();
                	break;
                }
                else{
	                if(isFlagSet(2) && this.pendingAction < 0 && input.isTapped()) {
	                    setAdvice(11);
	                }
	                
	                if(isFlagSet(30)){
	                	clearFlag(30);
	                	setAdvice(21);
	                } else if(isFlagSet(31)){
	                	clearFlag(31);
	                	setAdvice(22);
	                }
	                
	                // Buttons 1, 3 and 12 to 31 follow the scroll. For example, a scrollX of 40
	                // gives an x offset of -120.
	                spriteManager.setOffset(1, -80-scrollX, 0);
	                spriteManager.setOffset(3, -80-scrollX, 0);
	                for(int i = 12; i < 32; i++){
	                	spriteManager.setOffset(i, -80-scrollX, 0);
	                }
	                
	                // counters[12] holds a gift index plus one, so 0 means no gift. A gift is only
	                // started when no advice is pending.
	                if(advice == 0 && counters[12] > 0){
	                   	// scrollX is read from the balloon before the buttons are cleared.
	                   	scrollX = (int)balloon.x;
	            		spriteManager.clear();
	            		
	            		giftIndex = counters[12]-1;
	            		selectedIndex = giftTypeIds[catGiftTypes[giftIndex]];

	                	Resources.splitLines(catLabels[giftIndex] + "%r送出了【礼物】", giftMessages);

	            		//猫トリミングスプライト準備
	            		buildNekoSprite(giftIndex);
	
	            		//アイテム読み込み
	            		if(giftImage != null){
	                        input.releaseTexture(giftImage);
	                        giftImage = null;
	                    }
	
	                    // The texture is taken while bank 0 is loaded, and then the bank is
	                    // released. giftImage is released on its own in state 52.
	                    input.load(0, "img_takara");
	                    giftImage = (input.getTexture(0, giftFrameIds[selectedIndex]));
	                    input.release(0);
	            		
	                    input.load(0, "anm_sys_anime");
	                    input.load(1, "img_sys_anime");
	                    
	                    animators[0] = new NekoSprite(input);
	                    animators[0].init();
	                    animators[0].setAnimation(input.getAnimation(0, 0), 0);

	                    // The sprite's texture is taken from bank 1 before both banks are
	                    // released.
	                    animators[0].textures[0] = (input.getTexture(1, 0));
	                    input.release(1);
	                    input.release(0);
	
	                    //アニメ開始
	                    if(giftIndex < 100){
	                    	giftX = 900;
	                    } else{
	                    	giftX = 320;
	                    	giftScale = 0;
	                    }
	                    state = 50;
	            		stateTimer = 0;
	            		fader.fade(2, 232, 5);
	            		break;
	                }
                }
                    // This switch is only reached when the gauge is off and no gift has started
                    // this frame.
                    switch (this.pendingAction) {
                        case 0:
                            showPageMenu(9);
                            this.state = 10;
                            break;
                        case 1:
                        	sound.playSe(6);
                            setYesNo("结束游戏吗？");
                            this.state = 5;
                            break;
                        case 4:
                        	sound.playSe(0);
                            startFade(7, 4, 4);
                            spriteManager.hideGroup(5);
                            spriteManager.removeFrom(0);
                            break;
                        case 21:
                            if (spriteManager.longPressed) {
                            	sound.playSe(0);
                                pendingPhotoIndex = (spriteManager.getSelected(0));
                                startFade(11, 0, 0);
                                spriteManager.hideGroup(5);
                                spriteManager.removeFrom(0);
                            } else {
                                int t = this.easingIds[(spriteManager.getSelected(0))];
                                sound.playSe(0);
                                this.currentId = t;
                                startFade(4, 4, 4);
                                spriteManager.removeFrom(0);
                            }
                            break;

                        case 30:
                            // Selection 0 picks slot 0 and anything else picks slot 1. The
                            // matching slotIds index is then 0 or 7.
                            if(spriteManager.getSelected(0) == 0){
                                currentSlot = 0;
                            } else {
                                currentSlot = 1;
                            }

                            showConfirmDialog(slotIds[currentSlot * 7 + 0]);

                            // Buttons 28 and 29 are the arrows of the item dialog. State 20
                            // removes them when the dialog closes.
                            spriteManager.addButton(28,12,12,-1, null, 121, 250 , 58, 88, 10, 0); 
                            spriteManager.addButton(29,13,13,-1, null, 481, 250 , 58, 88, 11, 0); 
                            this.state = 20;
                            sound.playSe(6);
                            break;

                        case 42: //銀魚確認
                            // Selections 0 and 1 map to buttons 1 and 3 through *2+1, which are
                            // the ids added in state 1.
                            animating[spriteManager.getSelected(0)] = false;
            	        	spriteManager.removeButton(((spriteManager.getSelected(0) * 2) + 1));
                        	setSystemMessage("没有足够的银鱼");
                            break;
                    }
                // The balloon only scrolls the view while no action is pending.
                if(pendingAction<0){
                updateCursor();
                }
                break;
            case 5:
                // Nothing happens until the dialog is closed. An endChoice of 0 means yes, which
                // fades out and quits.
                if (!this.confirmDialogOpen) {
                    if (this.endChoice == 0) {
                        this.state = 6;
                        this.stateTimer = 0;
                        fader.fade(0, 255, 64);
                    } else {
                        this.state = 2;
                        sound.playSe(1);
                    }
                }
                break;
            case 6:
                // stateTimer starts at 0, so exitGame runs on the fifth frame and every frame
                // after it.
                stateTimer++;
                if (stateTimer > 4) {
                	exitGame();
                }
                break;
            case 10:
                if (handleTouch()) {
                    state = 1;
                }
                break;
            case 20:
                // The latch is cleared only on release, so one drag steps the item at most once.
                if (!input.isTouching()) {
                    swipeLatched = false;
                }
                if(pendingAction == -1 && !swipeLatched) {
                    if(input.isDraggingIn(170, 160, 300, 260)) {
                        // A drag of more than 80 px to the right steps to the previous item (-1),
                        // and one to the left steps to the next item (+1). Only drags within the
                        // dialog rectangle count.
                        if(input.x[input.pointerIndex] - input.downX[input.pointerIndex] > 80) {
                            pendingAction = 10;
                            swipeLatched = true;
                        } else if(input.x[input.pointerIndex] - input.downX[input.pointerIndex] < (-80)) {
                            pendingAction = 11;
                            swipeLatched = true;
                        }
                    }
                }

                switch(pendingAction) {
                    case 10:
                        showConfirmDialog(getAdjacentItem(pendingCategory, -1));
                        sound.playSe(2);
                        break;
                    case 11:
                        showConfirmDialog(getAdjacentItem(pendingCategory, 1));
                        sound.playSe(2);
                        break;
                }
                if (!this.confirmDialogOpen) {
                    adviceShown = false;
                    spriteManager.removeButton(28);
                    spriteManager.removeButton(29);
                    if(this.endChoice == 0) {

                        // Category 0 skips the stock check. A category with none owned shows a
                        // message and goes to state 25 instead of applying.
                        if(pendingCategory != 0) {
                            if(ownedCounts[pendingCategory] == 0) {
                            	setSystemMessage(itemNames[pendingCategory] + "所持%r数量不足");
                                state = 25;
                                break;
                            }
                        }

                        this.state = 21;
                        this.stateTimer = 0;
                        fader.fade(0, 255, 64);
                    } else {
                        this.state = 1;
                        sound.playSe(1);
                    }
                }

                break;
            case 21:
                // The slot is changed while the screen is faded out. Starting from 0, the counter
                // passes 5 on the seventh frame.
                if (stateTimer > 5) {
                    setSlot(catSlot, pendingCategory);
                    this.state = 1;
                    this.sound.playSe(4);
                    this.stateTimer = 0;
                    fader.fade(0, 0, 64);
                } else {
                    stateTimer++;
                }
                break;
            case 25:
                // The screen is left only after blocked has been cleared.
                if (!blocked) {
                    startFade(6, 4, 4);
                    spriteManager.hideGroup(5);
                    spriteManager.hideGroup(6);
                    spriteManager.hideGroup(0);
                    spriteManager.removeFrom(0);
                }
                break;
                
    		case 50: //礼物到来
	           	if (bgSprite != null) bgSprite.update();
            	stateTimer++;
            	
	           	// A slide starts after 40 frames and moves 5 px per frame. Going from 900 to 330
	           	// takes 570 / 5 = 114 frames.
	           	if(giftIndex < 100){
	           		if(stateTimer > 40) {
	           			giftX -= 5;
	           			if(giftX <= 330) {
	           				giftX = 330;
	            			state=51;
	            			stateTimer = 0;
	            			if(bgSprite != null){
	          					bgSprite.setMotion(1);
	          					}
	
	           			}
	           		}
	           	} else {
	           		// Growth starts after 80 frames and adds 0.03 per frame. Reaching 1 takes 34
	           		// frames, and the value is clamped to exactly 1.
	           		if(stateTimer > 80) {
	           			giftScale += 0.03f;
	           			if(giftScale >= 1) {
	           				giftScale = 1f;
	               			state=51;
		            		stateTimer = 0;
	                	}
	                }
	           	}

	
           		break;
    		case 51: //获得礼物信息展示
				stateTimer++;
				// Taps in the first 10 frames are ignored, so a tap made just before the state
				// change cannot skip the message.
				if(stateTimer > 10) {
					if(input.isTapped()){
						sound.playSe(7);
	           			state = 52;
	            		stateTimer = 0;
	            		// The gift flag is set and counters[12] cleared before saving, so the same
	            		// gift is not shown again after a reload.
	            		setFlag(catGiftTypes[giftIndex]+100);
	            		counters[12] = 0;
                        saveData();
					}
				}
			
    			break;
    		case 52: //アイテムメッセージ
              	animators[0].update();

				stateTimer++;
				if(stateTimer > 10) {
					if(input.isTapped()){
						// A tap frees the cat sprite, the gift texture and the animation, then
						// returns to state 1 to rebuild the buttons cleared in state 2.
						if(bgSprite != null){
        					bgSprite.dispose();
        					bgSprite = null;
        				}
        				if(giftImage != null){
        					input.releaseTexture(giftImage);
        					giftImage=null;
        				}
      	            	animators[0].dispose();
						fader.fade(2,0,64);

		            	state=1;
				}
			}
    		break;

        }
    }

    private void render() {
        // Main scene = Background + UI
        drawBackground(true);

        fader.draw(2);
        
        // During the gift states, the gift overlay is drawn in place of the bottom counters and
        // the gauge.
        if(state >= 50 && state <60){
        	if(giftIndex < 100){
        		if(bgSprite != null) bgSprite.draw(canvas, giftX, (640), 0, 0); 
        	}
        	else{
    			// Nothing is drawn at scale 0, which is the state before growth starts.
    			if(giftScale > 0) {
    				canvas.setScale(giftScale, giftScale, giftScale);
    				if(bgSprite != null) bgSprite.draw(canvas, 320, (640), 0, 0); 
    				// The scale is reset so that later draws are not scaled.
    				canvas.resetScale();
    			}
    		}
    		
    		if(state == 52){
    			canvas.drawImage(images[295], 320, (200), 1);
    			canvas.drawImage(giftImage, 320, (370), 3);
    			canvas.setFontSize(24);
    			canvas.drawString(giftNames[selectedIndex], 320, (230), 1);
    			canvas.drawImage(images[317], boxPos[0], (680), 0);
                for(int i = 0; i < 4; i++){
                	// Empty lines are skipped. giftMessages must hold at least four entries.
                	if(!giftMessages[i].equals("")){
                		canvas.drawString(giftMessages[i], boxPos[0] + 48, 716+(i*36)+2, 0);
                	}
                }
                animators[0].draw(canvas, (320), (330), 0, 0); 
    		}
        }
        else{
	        drawButtons();
	
	        if(changed) drawGaugePanel();
        }
       
        
    }

    /**
     * The view follows the balloon only once flag 20 is set.
     */
    private void updateCursor() {
    	if(isFlagSet(20))
    	{
    		balloon.update();
    		scrollX = (int)balloon.x;
    	}
    	
    }

    /**
     * The panel covers the same rectangle that state 20 watches for drags.
     */
    private void drawItemDetail() {
        this.drawTiledBackground(170, 160, 300, 260);
        int catNo = pendingCategory;
        canvas.drawImage(itemImages[ imageIndex[catNo]], (320), (250), 1);
        canvas.setFontSize(28);
        canvas.setColor(0, 0, 0);
        canvas.drawString(itemNames[catNo], (320), (180), 1);
        if (collectable[catNo]) {
            drawLabel(ownedCounts[catNo], 440, 360);
        }

        // The remaining bar is shown only for the item already in the chosen slot. catSlot 0 reads
        // index 0, and any other value reads index 1.
        if (pendingCategory == slotIds[catSlot]) {
            drawBar(200, 370, 240, getRemainingRatio(catSlot != 0 ? 1 : 0));
        }
    }
    
    private void clearHint() {
        hasPendingDialog = false;
    }

    private void drawButtons() {
        // Both counters are placed 50 px above the visible bottom edge, with their numbers 38 px
        // lower than the icons.
        canvas.drawImage(images[221], 8, (canvas.height - canvas.offsetY - 50), 0);
        drawNumber(counters[5], 160, (canvas.height - canvas.offsetY - 50 + 38), 5);

        canvas.drawImage(images[222], (178), (canvas.height - canvas.offsetY - 50), 0);
        drawNumber(counters[6], 341, (canvas.height - canvas.offsetY - 50 + 38), 4);
    }

    // Handles the menu selection; returns true when the caller should rebuild the main screen.
    private boolean handleTouch()  {
        boolean exitApp = false;
        // While advice is showing, no menu input is handled.
        if (this.advice > 0) return false;
        // In this mode, action 1 cancels, and a tap in the 0,160 to 640,640 area opens the store
        // page. Either way the call returns false.
        if (confirmingQuit) {
            switch (pendingAction) {
                case 1:
                    sound.playSe(1);
                    confirmingQuit = false;
                    awaitingResponse = false;
                    break;
                default:
                    if (input.isTappedIn(0, 160, 640, 640))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id=com.example.game"));
                        activity.startActivity(intent);
                        confirmingQuit = false;
                        awaitingResponse = false;
                    }
                    break;
            }
            return false;
        }

        // After action 43, calls stay here until the prompt resolves. A yes arms confirmed, and
        // the resume task is then posted once the cooldown is 0 or the ad has closed.
        if (hold) {
            if (awaitingResponse) {
                if (confirmed && (cooldown == 0 || activity.adClosed)) {
                    confirmed = false;
                    cooldown = 0;
                    clearCallbacks();
                    activity.resumeTask = (new ResumeRunnable(this));
                    activity.handler.post(activity.resumeTask);
                }
            } else if (confirmDialogOpen) {
                // wait until the dialog is closed
            } else if (endChoice == 0) {
                sound.playSe(7);
                awaitingResponse = true;
                confirmed = true;
            } else {
                hold = false;
            }

            return false;
        }

        if (exitRequested) {
        		loadFlyer();
            exitRequested = false;

            return false;
        }

        if (closing) {
            closing = false;
            closePending = false;
        }

        // Flag 50 is set at the bottom of this pair, so advice 26 comes first and advice 27 comes
        // on a later call.
        if (isFlagSet(50) && !isFlagSet(49)) {
            setAdvice(27);
            
            setFlag(49);

            counters[15] = 1;
            saveData();
        }

        if (isFlagSet(20) && !isFlagSet(50)) {
            setAdvice(26);
            
            setFlag(50);
        }
        
        if (this.pendingAction >= 0) {
            activity.waitingInput = false;
        }

        // Most entries fade to another screen and clear groups 5 and 6. Only the cases that set
        // exitApp ask the caller to rebuild.
        switch (this.pendingAction) {
            case 1:
                sound.playSe(1);
                // With busyB set, the first press only closes the sub-panel and restores the
                // corner button. A later press exits.
                if(busyB){
                	busyB = false;
	                spriteManager.hideGroup(6);
	                spriteManager.removeFrom(5);
	                spriteManager.addButton(10, 226, 226, -1, null, 
	                        (10 - canvas.offsetX), (10 - canvas.offsetY), 122, 128, 1, 0);
                	return false;
                } else{ 
                	exitApp = true;
                	spriteManager.hideGroup(5);
                	spriteManager.removeFrom(0);
        }
        break;
            case 2:
            	sound.playSe(0);
                startFade(4, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 3:
            	sound.playSe(0);
                startFade(6, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                clearHint();
                break;
            case 4:
            	sound.playSe(0);
                startFade(7, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 5:
            	sound.playSe(0);
                startFade(8, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                clearHint();
                break;
            case 6:
            	sound.playSe(0);
                startFade(11, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 7:
            	sound.playSe(0);
                finished2 = true;
                busyA = false;
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(5);
                spriteManager.addButton(0, 226, 226, -1, null,
                        (10 - canvas.offsetX), (10 - canvas.offsetY), 96, 102, 1, 0);
                exitApp = true;
                break;
            case 8:
            	sound.playSe(0);
                startFade(10, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 9:
            	sound.playSe(0);
                startFade(3, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
                
            // This case sets up its own buttons and returns true straight away, skipping the
            // shared return.
            case 26: 
            	aikotobaWord = "";
            	startRequest(dailyUrl);
	    		itemList2.request(3);				
            	sound.playSe(0);
            	inputLocked = true;
                busyA = false;
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(5);
                spriteManager.addButton(0, 226, 226, -1, null,
                        (10 - canvas.offsetX), (10 - canvas.offsetY), 96, 102, 1, 0);
                spriteManager.addButton(1,254,254,-1,null, 115, (326), 190, 166, 27, 0); 							
                spriteManager.addButton(2,255,255,-1,null, 335, (326), 190, 166, 28, 0); 
                spriteManager.addButton(3,1000,1000,-1,null, 90, (518), 144, 144, 29, 0); 
                spriteManager.addButton(4,1000,1000,-1,null,247, (518), 144, 144, 29, 1); 
                spriteManager.addButton(5,1000,1000,-1,null, 404, (518), 144, 144, 29, 2); 
                spriteManager.addButton(6,1000,1000,-1,null, 190, (110), 260, 180, 41, 0);                 
				if(!isPackageInstalled("com.twitter.android")){
					spriteManager.disableButton(7);
				}
				
				focusRow = 0;	
				postLoopTask();
				return true;
                
            case 37:
            	sound.playSe(0);
                startFade(14, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
                
            case 43:
            	// Setting hold routes the next calls into the prompt branch above, with a cooldown
            	// of 150.
            	cooldown = 150;
            	activity.runOnUiThread(new AdPromptRunnable(this));
	
				hold=true;
				sound.playSe(6);
				showMessage(catLabels[flyerIndex] + "要%r看一看广告%r吗？", 140);
            	
                break;
            case 44:
            	sound.playSe(0);
                startFade(15, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 35:
            	sound.playSe(0);
                startFade(13, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 47:
                if(isFlagSet(20)){
                    showSubMenu(9);
                }else{
                    showSubMenu(8);
                }
                break;

            case 48:
                showSubMenu(0);
                break;
            case 49:
            	sound.playSe(0);
                startFade(5, 4, 4);
                spriteManager.hideGroup(6);
                spriteManager.hideGroup(5);
                spriteManager.removeFrom(0);
                break;   
                
            default:
                break;
        }

        // Returns true only for cases 1 and 7; case 26 returns true on its own path.
        return exitApp;
    }

}
