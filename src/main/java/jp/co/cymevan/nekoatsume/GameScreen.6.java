package jp.co.cymevan.nekoatsume;

import android.graphics.Rect;
import java.util.Random;
import jp.co.cymevan.lib.core.Canvas2;
import jp.co.cymevan.lib.core.Resources;
import jp.co.cymevan.lib.core.Scene;
import jp.co.cymevan.lib.core.SoundPlayer;
import jp.co.cymevan.lib.core.Texture;

/**
 * This scene runs the cat list, the cat detail screen and the photo album as a single state
 * machine. The states are 0 and 1 to build the list, 2 for the list, 99 to 100 for the detail
 * screen, 101 for the gift view, 199 to 201 for the album and dragging, 205 for delete
 * confirmation, 210 for choosing a move target, and 300 to 301 for name input.
 */
public class GameScreen extends Scene
{
	// width and height of one photo frame in the album
	private static final int[] FRAME_SIZE = {286, 242, 246, 164};

	public ScreenFader fader;
	public Canvas2 canvas;
	public Resources input;
	public SoundPlayer sound;
	public SpriteManager spriteManager;
	public int pendingAction;
	public Random random;
	Texture giftImage;
	int shownGiftType;
	boolean isEventDay;
	boolean isSeasonal;
	boolean useExtraRate;
	CatInfoPanel albumGrid;
	int albumPageIndex;
	int cursorSlot;
	int albumPageCount;
	boolean hoverActive;
	int dragTimer;
	CatInfoPanel extraMenu;
	public int endChoice;
	private int state;
	private int stateTimer;
	private boolean atEnd;
	private int scrollOffset;
	private int listSize;
	private int pageIndex;
	private int hoverIndex;
	private int pageCount2;
	private CatInfoPanel mainGrid;
	private int scrollIndex;
	private int catIndex;
	private int listIndex2;
	private int deleteIndex;
	private int hoverIndex2;
	private int touchIndex;
	private boolean touchLatched;
	private int viewMode2;
	private int deleteSlot;
	public boolean dirty = false;
	private float albumScale = 1.5F;
	public int[] slotIds = new int[30];
	public boolean[] slotActive = new boolean[30];
	public boolean inputPending;
	public String[] itemNames;
	public int[][] goodsTypes;
	public int[] idleTimes;
	public int[] animEnd;
	public int[] hitW;
	public int[] hitH;
	public int[] hitX;
	public int[] hitY;
	public boolean[] active;
	public String[] nameStrings;
	public short[] catSpriteIndex;
	public short[] maxCounts;
	public short[][] statTable;
	public short[][] catMap;
	public int[] goodsWeights;
	public int[][] albumBits;
	public long[] catTimes;
	int[] giftTypeIds;
	boolean confirming;
	boolean loaded3;
	boolean busyA;
	boolean busyB;
	private boolean dirty2;
	private boolean loaded;
	private int currentId;
	public int[] catSlots;
	public String[] catLabels;
	public int[] catAges2;
	public int[] cachedSlots;
	private int[] cursorPositions;
	private int[][] listPositions;
	private Texture[] anchorSprites;
	private Texture[] cellSprites;
	private int contentTop;
	private int contentBottom;
	private int[][] slotPositions;
	private Texture[] cachedImages;
	public boolean confirmDialogOpen;
	public GActivity activity;

	/**
	 * Advances the current state by one step. pendingAction holds the action code of the button or
	 * flick handled in this step.
	 */
	private void updateGameState() {
		switch(state){
		case 0: {
			onButtonPressed(6);

			input.loadPack(0, "img_takara");
			for(int i=0; i<45; i++){
				if (cachedImages[i] == null){
					cachedImages[i] = input.getImage(0, i);
				}
			}
			input.closePack(0);

			listSize = 0;
			for(int i=0; i<150; i++){
				if (active[i]){
					cursorPositions[listSize] = i;
					if (cellSprites[i] != null){
						input.release(cellSprites[i]);
						cellSprites[i] = null;
					}
					listSize++;
				}
			}
			scrollOffset = 0;

			pageIndex = 0;
			hoverIndex = -1;
			// Rounds up to whole pages, so 9 cats give 3 pages and 0 cats give 0 pages.
			pageCount2 = (listSize+3)/4;

			mainGrid = new CatInfoPanel(this, pageCount2, 1, 1);
			mainGrid.setPosition(-canvas.offsetX, -canvas.offsetY);
			mainGrid.setSize(canvas.width, canvas.height);
			mainGrid.setGridSize(1, 1);
			mainGrid.setMargin(0);
			mainGrid.setPadding(0, 0);
			mainGrid.setScrollMode(1);

			// one page per four cats
			for( int i=0; i<pageCount2; i++ ){
				int id = mainGrid.addPage(-1, "网页1");
				mainGrid.placePage(id, 0, i);
			}
			mainGrid.pagingEnabled = true;
			mainGrid.friction = 0.8F;
			mainGrid.minSpeed = 32.0F;
			mainGrid.snapFlags = 31;
			mainGrid.scale = albumScale;
			mainGrid.build();
			mainGrid.setPage(pageIndex);
			scrollIndex = 0;

			updateSlotImages();

			// open the given cat directly
			if (currentId >= 0) {
				catIndex = currentId;
				setGetUseItemBest(catIndex);

				state = 99;
				// Starting at 4 makes state 99 finish after one call, since no fade needs to
				// complete when the cat is opened directly.
				stateTimer = 4;
				viewMode2 = 1;
				return;
			}
			break;
		}

		case 1:
			// States 0 and 1 both leave the switch and fall through to the list screen setup
			// below. Setting state 1 therefore rebuilds the list on the next call.
			break;

		case 2: {
			refreshListButtons();
			int lastIndex = pageIndex;
			mainGrid.update(input, true);
			scrollOffset = ((mainGrid.scrollX * canvas.width) / canvas.height);

			pageIndex = mainGrid.getPage();
			if (pageIndex != lastIndex) {
				updateSlotImages();
				hoverIndex = -1;
				sound.play(2);
			}
			atEnd = false;
			// Taps and page buttons act only when the list has settled on a page and is not
			// moving.
			if (scrollOffset == 0 && mainGrid.velocity == 0.0F) {
				atEnd = true;
			}

			switch( pendingAction ){
			case 0:
				setPhase(2);
				state = 10;
				break;

			case 1:
				sound.play(0);
				startFade(3, 4, 4);
				spriteManager.setMode(5);
				spriteManager.clearFrom(0);
				break;

			case 10:
				if( atEnd ){
					mainGrid.velocity = -290.0F;
					atEnd = false;
				}
				break;

			case 11:
				if( atEnd ){
					mainGrid.velocity = 290.0F;
					atEnd = false;
				}
				break;

			default:
				break;
			}

			if( atEnd ){
				switch( pendingAction ){
				case 14:
					// The button values 0 to 3 give the position on the page. The last page may be
					// partial, so the result is checked against listSize.
					listIndex2 = pageIndex*4 + spriteManager.getValue(0);
					if( listIndex2 < listSize ) {
						catIndex = cursorPositions[listIndex2];
						if( catSlots[catIndex] != 0 ){
							setGetUseItemBest(catIndex);
							sound.play(0);
							fader.start(0, 255, 64);
							state = 99;
							stateTimer = 0;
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

		case 10:
			if (handleTouch()) {
				state = 1;
			}
			return;

		case 99:
			// This waits five calls so the fade can cover the screen before images are released
			// and the buttons are rebuilt.
			if( stateTimer < 5 ){
				stateTimer++;
				if( stateTimer == 5 ){
					releaseSlotImages(14);
					onButtonPressed(6);
					if( giftImage != null ){
						input.release(giftImage);
						giftImage = null;
					}

					for(int i=0; i<64; i++){
						if( anchorSprites[i] != null ){
							input.release(anchorSprites[i]);
							anchorSprites[i] = null;
						}
					}

					viewMode2 = 1;
					fader.start(0, 0, 64);
					state = 100;

					spriteManager.clear();
					spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);

					// page buttons only when browsing the list
					if( currentId < 0 ){
						spriteManager.addButton(1, 12, 12, -1, null, 10-canvas.offsetX+21-13, 380, 90, 90, 10, 0);
						spriteManager.addButton(2, 13, 13, -1, null, canvas.width-canvas.offsetX-90+21+13, 380, 90, 90, 11, 0);
						// Hides the previous or next button when there is no neighbouring cat in
						// that direction.
						if( findAdjacentIndex(-1) < 0 ){
							spriteManager.remove(1);
						}
						if( findAdjacentIndex(1) < 0 ){
							spriteManager.remove(2);
						}
					}

					spriteManager.addButton(3, 297, 297, -1, null, 476, 527, 112, 118, 23, 0);
					spriteManager.addButton(4, 1000, 1000, -1, null, 170, 120, 300, 70, 31, 0);
					spriteManager.addButton(5, 1000, 1000, -1, null, contentTop, contentBottom, 126, 112, 36, 0);
					return;
				}
			}
			return;

		case 100:
			// Bit 2 is added only when the value is exactly 1.
			if (catAges2[catIndex] == 1) {
				catAges2[catIndex] |= 2;
			}

			if( !input.isTouching() ){
				touchLatched = false;
			}
			// touchLatched allows only one flick per touch; it is cleared once the finger lifts. A
			// flick to the right goes to the previous cat and a flick to the left goes to the
			// next.
			if( !touchLatched && currentId < 0 ){
				if( input.isFlicked(50, 1000, -300, 300, 200) ){
					pendingAction = 10;
					touchLatched = true;
				}
				else if( input.isFlicked(-1000, -50, -300, 300, 200) ){
					pendingAction = 11;
					touchLatched = true;
				}
			}

			switch(pendingAction){
			case 1:
				sound.play(1);
				if( currentId >= 0 ){
					startFade(3, 4, 4);
					return;
				}
				updateSlotImages();
				state = 1;
				return;

			case 10: {
				int index = findAdjacentIndex(-1);
				if( index >= 0 ){
					listIndex2 = index;
					catIndex = cursorPositions[index];
					sound.play(2);
					// After moving back there is always a next cat, so the next button is shown
					// again.
					spriteManager.addButton(2, 13, 13, -1, null, canvas.width-canvas.offsetX-90+21+13, 380, 90, 90, 11, 0);
					if( findAdjacentIndex(-1) < 0 ){
						spriteManager.remove(1);
					}
					setGetUseItemBest(catIndex);
					// pageIndex is briefly set to the new cat's list page so updateSlotImages
					// loads the images for that page. It is then restored so the list page does
					// not change.
					int lastIndex = pageIndex;
					pageIndex = listIndex2 / 4;
					updateSlotImages();
					pageIndex = lastIndex;
				}
				return;
			}

			case 11: {
				int index = findAdjacentIndex(1);
				if( index >= 0 ){
					listIndex2 = index;
					catIndex = cursorPositions[index];
					sound.play(2);
					spriteManager.addButton(1, 12, 12, -1, null, 10-canvas.offsetX+21-13, 380, 90, 90, 10, 0);
					if( findAdjacentIndex(1) < 0 ){
						spriteManager.remove(2);
					}
					setGetUseItemBest(catIndex);
					int lastIndex = pageIndex;
					pageIndex = listIndex2 / 4;
					updateSlotImages();
					pageIndex = lastIndex;
				}
				return;
			}

			case 23:
				sound.play(0);
				fader.start(0, 255, 64);
				state = 199;
				stateTimer = 0;
				return;

			case 31:
				sound.play(0);
				showNameInput(catLabels[catIndex]);
				state = 300;
				return;

			case 36:
				if( isFlagSet(catSpriteIndex[catIndex] + 100) ){
					sound.play(0);
					shownGiftType = giftTypeIds[catSpriteIndex[catIndex]];
					state = 101;
					stateTimer = 0;
				}
				return;

			default:
				return;
			}

		case 101:
			switch(pendingAction){
			case 1:
				sound.play(1);
				shownGiftType = -1;
				state = 100;
				return;
			default:
				return;
			}

		case 199:
			if( stateTimer < 5 ){
				stateTimer++;
				if( stateTimer == 5 ){
					onButtonPressed(14);
					viewMode2 = 2;
					fader.start(0, 0, 64);
					state = 200;

					spriteManager.clear();
					spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
					updateAlbumBits(catIndex);
					albumPageIndex = 0;
					loadTiles(catIndex, true);

					setAlbumPageList( catIndex );

					for( int i=0; i<6; i++ ){
						spriteManager.addButton(i+1, 1000, 1000, -1, null, slotPositions[i][0], slotPositions[i][1], FRAME_SIZE[0], FRAME_SIZE[1], 24, i+1 );
					}

					cursorSlot = -1;
					return;
				}
			}
			return;

		case 200:
			busyA = false;
			busyB = false;
			hoverActive = true;
			// loaded3 records whether the delete and move buttons are shown. They are added or
			// removed only when the selection starts or ends.
			if( cursorSlot >= 0 && !loaded3 ){
				loaded3 = true;
				spriteManager.addButton(10, 22, 22, -1, null, 10-canvas.offsetX+110, 10-canvas.offsetY, 122, 128, 52, 0);
				spriteManager.addButton(11, 19, 19, -1, null, 10-canvas.offsetX+220, 10-canvas.offsetY, 122, 128, 53, 0);
			}
			else if( cursorSlot < 0 && loaded3 ){
				loaded3 = false;
				spriteManager.remove(10);
				spriteManager.remove(11);
			}

			if( cursorSlot >= 0 ){
				// a long press on the selected photo asks to delete it
				for(int slot=cursorSlot; slot<cursorSlot+1; slot++ ){
					int i = slot + 6*albumPageIndex;
					// Tests bit i of the cat's album bits. For example, i = 37 is bit 5 of word 1.
					if( (albumBits[catIndex][(i)/(32)]&(1<<((i)%32)))!=0 ){
						if( input.isTouchedIn(slotPositions[i%6][0], slotPositions[i%6][1], FRAME_SIZE[0], FRAME_SIZE[1]) &&
								input.isPointerIn(input.activePointer, slotPositions[i%6][0], slotPositions[i%6][1], FRAME_SIZE[0], FRAME_SIZE[1])){
							// A long press means the finger stays within 20 pixels of where it
							// went down for at least 1300 ms.
							if( Math.abs(input.x[input.activePointer]-input.startX[input.activePointer]) <= 20 && Math.abs(input.y[input.activePointer]-input.startY[input.activePointer]) <= 20 ){
								if( System.currentTimeMillis() - input.downTime[input.activePointer] >= 1300L ){
									deleteSlot = i;
									sound.play(6);
									showMessage("要删除照片吗？", 140);
									deleteIndex = i;
									state = 205;
									break;
								}
							}
						}
					}
				}
				// moving the finger on the selected photo starts dragging it
				for(int slot=cursorSlot; slot<cursorSlot+1; slot++ ){
					int i = albumPageIndex*6 + slot;
					if( (albumBits[catIndex][(i)/(32)]&(1<<((i)%32)))!=0 ){
						if( input.isTouchedIn(slotPositions[i%6][0], slotPositions[i%6][1], FRAME_SIZE[0], FRAME_SIZE[1]) ){
							hoverActive = false;
							if( Math.abs(input.x[input.activePointer]-input.startX[input.activePointer]) > 20 || Math.abs(input.y[input.activePointer]-input.startY[input.activePointer]) > 20 ){
								state = 201;
								scrollOffset = 0;
								albumGrid.velocity = 0.0F;
								dragTimer = 0;
								hoverIndex2 = i;
								touchIndex = input.activePointer;
								break;
							}
						}
					}
				}
			}
			// Scrolling and button actions are skipped once a long press or a drag has changed the
			// state.
			if( state == 200 ){
				if( hoverActive ){
					int lastPage = albumPageIndex;
					albumGrid.update(input, true);
					scrollOffset = ((albumGrid.scrollX * canvas.width) / canvas.height);
					albumPageIndex = albumGrid.getPage();
					if( albumPageIndex != lastPage ){
						cursorSlot = -1;
						sound.play(2);
						loadTiles(catIndex, false);
					}
					atEnd = false;
					if( scrollOffset == 0 && albumGrid.velocity == 0.0F ){
						atEnd = true;
					}
				}
				if( atEnd ){
					switch( pendingAction ){
					case 1:
						sound.play(1);
						// While confirming is set, no fade-out is started before going back to the
						// cat screen.
						if( !confirming ){
							fader.start(0, 255, 64);
						}
						state = 99;
						stateTimer = 0;
						confirming = false;
						return;

					case 24:
						// Button values 1 to 6 map to slots 0 to 5. The first tap selects a photo.
						// Tapping the selected photo again makes it the cover, and tapping the
						// current cover clears it.
						if( (albumBits[catIndex][(spriteManager.getValue(0)-1+albumPageIndex*6)/(32)]&(1<<((spriteManager.getValue(0)-1+albumPageIndex*6)%32)))!=0 ){
							if( spriteManager.getValue(0)-1 != cursorSlot ){
								sound.play(0);
								cursorSlot = spriteManager.getValue(0)-1;
								return;
							}
							// Covers are kept only for cats below index 140.
							if( catIndex < 140 ){
								if( cachedSlots[catIndex] != spriteManager.getValue(0) + albumPageIndex*6 ){
									cachedSlots[catIndex] = spriteManager.getValue(0) + albumPageIndex*6;
									sound.play(7);
									saveData();
									if( cellSprites[catIndex] != null ){
										input.release(cellSprites[catIndex]);
										cellSprites[catIndex] = null;
									}
									cellSprites[catIndex] = loadCachedImage(catIndex);
									return;
								}
								if( cellSprites[catIndex] != null ){
									input.release(cellSprites[catIndex]);
									cellSprites[catIndex] = null;
								}
								cachedSlots[catIndex] = 0;
								sound.play(1);
								saveData();
								return;
							}
						}
						return;

					case 52: {
						int slot = deleteSlot = cursorSlot + albumPageIndex*6;
						sound.play(6);
						showMessage("要删除照片吗？", 140);
						deleteIndex = slot;
						state = 205;
						return;
					}

					case 53:
						buildOtherAlbumList(catIndex);
						hoverIndex2 = cursorSlot + albumPageIndex*6;
						spriteManager.clearFrom(1);
						spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
						state = 210;
						return;

					default:
						return;
					}
				}
			}
			return;

		case 201: {
			// page turn started by dragging to an edge
			if( dragTimer >= 100 ){
				dragTimer++;
				albumGrid.autoScroll(false);
				scrollOffset = ((albumGrid.scrollX * canvas.width) / canvas.height);
				albumPageIndex = albumGrid.getPage();
				if( scrollOffset == 0 && albumGrid.velocity == 0.0F ){
					dragTimer = 0;
					sound.play(0);
				}
				return;
			}

			busyA = false;
			busyB = false;

			// is the dragged photo over the delete or the move button
			int dist1 = Math.abs(spriteManager.posX[10] + spriteManager.widths[10]/2 -
					input.x[touchIndex]);
			int dist2 = Math.abs(spriteManager.posX[11] + spriteManager.widths[11]/2 -
					input.x[touchIndex]);

			// Only the nearer of the two buttons is tested. It is hit when the finger is within 80
			// pixels of its centre on both axes.
			if( dist1 < dist2 ){
				if( dist1 < 80 && Math.abs(spriteManager.posY[10] + spriteManager.heights[10]/2 - input.y[touchIndex]) < 80 ){
					busyA = true;
				}
			}
			else if( dist2 < 80 && Math.abs(spriteManager.posY[11] + spriteManager.heights[11]/2 - input.y[touchIndex]) < 80 ){
				busyB = true;
			}

			// released
			if( !input.isPointerIn(touchIndex, -canvas.offsetX, -canvas.offsetY, canvas.width, canvas.height) ){
				int i;
				for( i=0; i<6; i++ ){
					int slot = albumPageIndex*6 + i;
					if( (albumBits[catIndex][(slot)/(32)]&(1<<((slot)%32)))!=0 ){
						// A small square around the finger is tested against each occupied frame
						// on the current page.
						Rect rect1 = new Rect(input.x[touchIndex]-1, input.y[touchIndex]-1, input.x[touchIndex]+1+1, input.y[touchIndex]+1+1);
						Rect rect2 = new Rect(slotPositions[i][0], slotPositions[i][1], slotPositions[i][0]+FRAME_SIZE[0], slotPositions[i][1]+FRAME_SIZE[1]);
						if( input.intersects(rect1, rect2) ){
							if( slot != hoverIndex2 ){
								// swap the two photos through a temporary slot
								renameImage(buildImageKey(catIndex, slot),
										buildImageKey(catIndex, 999));
								renameImage(buildImageKey(catIndex, hoverIndex2),
										buildImageKey(catIndex, slot));
								renameImage(buildImageKey(catIndex, 999),
										buildImageKey(catIndex, hoverIndex2));

								sound.play(0);

								loadTiles(catIndex, true);
								// cachedSlots holds the cover photo index plus one, so the cover
								// follows its photo through the swap.
								if( cachedSlots[catIndex] == slot+1 ){
									cachedSlots[catIndex] = hoverIndex2+1;
								}
								else if( cachedSlots[catIndex] == hoverIndex2+1 ){
									cachedSlots[catIndex] = slot+1;
								}
								cursorSlot = -1;
							}
							break;
						}
					}
				}
				// The photo was not dropped on another photo, so check whether it was dropped on
				// the delete or move button.
				if( i >= 6 ){
					if( busyA ){
						int slot = deleteSlot = hoverIndex2;
						sound.play(6);
						showMessage("要删除照片吗？", 140);
						deleteIndex = slot;
						state = 205;
						busyA = false;
						return;
					}
					if( busyB ){
						buildOtherAlbumList(catIndex);
						spriteManager.clearFrom(1);
						spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
						state = 210;
						busyB = false;
						return;
					}
				}
				state = 200;
				return;
			}

			// holding near the left or right edge turns the page
			if (albumPageIndex > 0 && input.isHeldIn(-canvas.offsetX, -canvas.offsetY, 100, canvas.height)) {
				dragTimer++;
				if (dragTimer > 17) {
					albumGrid.velocity = -290.0F;
					dragTimer = 100;
				}
				return;
			}
			// The same applies on the right strip, but never past the last page.
			if (albumPageIndex + 1 <= albumPageCount - 1 && input.isHeldIn(-canvas.offsetX + canvas.width - 100, -canvas.offsetY, 100, canvas.height)) {
				dragTimer++;
				if (dragTimer > 17) {
					albumGrid.velocity = 290.0F;
					dragTimer = 100;
				}
				return;
			}
			dragTimer = 0;
			return;
		}

		case 205:
			// This waits until the dialog closes. An endChoice of 0 confirms the deletion; any
			// other value only clears the selection.
			if( !confirmDialogOpen ){
				state = 200;
				if( endChoice == 0 ){
					sound.play(0);
					loadGoodsImages(buildImageKey(catIndex, deleteIndex));
					// If the deleted photo was the cover, the cover is reset to none (0).
					if( cachedSlots[catIndex] == deleteIndex+1 ){
						cachedSlots[catIndex] = 0;
					}
					updateAlbumBits(catIndex);

					loadTiles(catIndex, true);
					cursorSlot = -1;

					setAlbumPageList( catIndex );
					return;
				}
				sound.play(1);
				cursorSlot = -1;
			}
			return;

		case 210:
			switch( pendingAction ){
			case 1:
				sound.play(1);
				cursorSlot = -1;
				state = 200;
				spriteManager.clearFrom(0);
				spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
				break;
			default:
				break;
			}
			if( pendingAction < 0 && extraMenu != null ){
				extraMenu.handleInput(input);
				int selected = extraMenu.getSelected(input);
				if( selected >= 0 ){
					// move the photo into the chosen cat's album
					renameImage(buildImageKey(catIndex, hoverIndex2), buildImageKey(extraMenu.getItem(selected, 0), -1));

					deleteSlot = hoverIndex2;
					deleteIndex = hoverIndex2;
					state = 205;
					endChoice = 0;
					confirmDialogOpen = false;
					refreshSlotCounts();
					spriteManager.clearFrom(0);
					spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
					return;
				}
			}
			return;

		case 300:
			// wait for the name input to close
			if( activity.textInputActive && !textInputDone ){
				return;
			}
			state = 301;
			stateTimer = 0;
			return;

		case 301:
			// This waits one extra call. An empty or null name falls back to the cat's entry in
			// nameStrings.
			if( stateTimer > 0 ){
				inputPending = false;
				if( activity.inputText==null || activity.inputText.equals("") ){
					activity.inputText = nameStrings[catIndex];
				}
				catLabels[catIndex] = activity.inputText;

				saveData();

				state = 100;
				return;
			}
			stateTimer++;
			return;

		default:
			return;
		}

		// build the cat list screen
		viewMode2 = 0;
		spriteManager.clear();
		dirty2 = false;
		loaded = false;
		spriteManager.addButton(0, 230, 230, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 0, 0);
		spriteManager.addButton(1, 12, 12, -1, null, 10-canvas.offsetX+21-13, 380, 90, 90, 10, 0);
		spriteManager.addButton(2, 13, 13, -1, null, canvas.width-canvas.offsetX-90+21+13, 380, 90, 90, 11, 0);
		for( int i=0; i<4; i++ ){
			spriteManager.addButton(i+4, 1000, 1000, -1, null, listPositions[i][0], listPositions[i][1], 282, 308, 14, i);
		}
		refreshListButtons();
		state = 2;
	}

	/**
	 * For each goods in oldSlot, this may pick a weighted random cat and place it there, then
	 * records its name and the time.
	 */
	private void applyDrops(int oldSlot, int newSlot) {
		int map2;

		// the goods placed in this slot
		map2 = slotIds[oldSlot];
		if (map2 >= 0) {
			// Goods positions are tried from the last down to 0. Positions that already have a
			// match in this slot are skipped.
			for (int i = idleTimes[map2] - 1; i >= 0; i--) {
				if (!hasMatchingSlot(oldSlot, i)) {
					int goods = goodsTypes[map2][i];

					int total = goodsWeights[goods];
					if (total > 0) {
						// windex is in [0, total). Subtracting each active cat's catMap weight
						// stops at the first cat whose cumulative weight passes it. If no cat is
						// reached, cat 0 is used.
						int windex = random.nextInt(total);
						int cat;
						// pick a cat weighted by its liking for the goods
						if (!isFlagSet(0x05)) {
							for (cat = 0; cat < 150; cat++) {
								if (active[cat]) {
									windex -= catMap[cat][goods];
									if (windex < 0) {
										break;
									}
								}
							}
							if (cat >= 150) {
								cat = 0;
							}
						}
						else {
							cat = 0;
						}

						if (!hasGoodsItem(cat)) {
							if (!((cat == 0x6c) && (goods == 0x4d) && (findSlotByCode(0x4c) >= 0))) {
								if (!((goods == 0x4c) && (findSlotByCode(0x4d) == 0x6c))) {
									if (!isFlagSet(0x05)) {
										// chance of the cat showing up, in 1/10000
										int panel = hitY[goods];

										if (isEventDay) {
											// Each boost scales panel by a percentage that grows
											// with the cat's maxCounts. For example, 500 with
											// animEnd 50 and maxCounts 100 becomes 500*150/100 =
											// 750. The integer division happens after each boost.
											panel *= 100 + (animEnd[goods] * maxCounts[cat] / 100);
											panel /= 100;
										}
										if (isSeasonal) {
											panel *= 100 + (hitW[goods] * maxCounts[cat] / 100);
											panel /= 100;
										}
										if (useExtraRate) {
											panel *= 100 + (hitH[goods] * maxCounts[cat] / 100);
											panel /= 100;
										}
										// For slots 0 to 7 with the extra rate and a nonzero hitX,
										// this throws away the boosts above and starts again from
										// the base hitY. For example, a base of 500 and a hitX of
										// 20 give 600.
										if (oldSlot <= 7 && useExtraRate && (hitX[goods] != 0)) {
											panel = hitY[goods];
											panel *= 100 + (hitX[goods]);
											panel /= 100;
										}
										// Final chance is panel times the cat's statTable entry
										// for newSlot, out of 10000; for example panel 750 and a
										// table entry of 2 give 1500, a 15% chance.
										int rate = panel * (statTable[cat][newSlot] * 100) / 100;

										if (random.nextInt(10000) >= rate) {
											continue;
										}
									}

									placeCat(cat, oldSlot, i, random.nextInt(10) + 5, newSlot);

									addRecentName("" + nameStrings[cat]);
									addRecentName("场所" + oldSlot + " No." + map2 + ":" + itemNames[map2]);

									catTimes[cat] = System.currentTimeMillis();

									if (isFlagSet(0x05)) {
										setFlag(0x06);
										saveData();
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
