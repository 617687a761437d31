package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;
import jp.co.cymevan.ui.Viewport;

public class GameScreen extends Scene
{
	/**
	 * List panel rectangle as x, y, width, height, then the scroll bar's x: the list spans x 40 to
	 * 560, and the bar sits just right of it at 570.
	 */
	private static final int[] gaugeRect = {40, 140, 520, 700, 570};

	public int tick;
	public Canvas2 canvas;
	public Resources input;
	public SoundPlayer sound;
	public SpriteManager spriteManager;
	public int pendingAction;
	public int itemCount;
	public NekoSprite bgSprite;
	int scrollX;
	private boolean highRes;
	public int endChoice;

	private int state;
	private int stateTimer;

	private boolean atEnd;
	private float fadeAlpha;

	private int scrollOffset;

	private boolean hasPendingDialog;

	private CatInfoPanel overlay;

	private CatInfoPanel itemList3;

	private int pageIndex2;
	private int lastPage;

	private int selectedRow;
	private int pageCount3;
	private int flagCount;
	private int selectedItem;

	private int selectedSlot;
	private Viewport listView;
	private int drawY;
	private float albumScale = 1.5f;

	public int[] catCounts = new int[10];
	public byte[] ownedCounts = new byte[300];
	public int[] slotIds = new int[30];
	public boolean[] slotActive = new boolean[30];

	public short[][] catData;

	public Texture[] images;

	public NekoSprite[] animators;
	public NekoSprite[] animations2;
	public NekoSprite[] overlaySprites;

	public Texture[] catImages;

	public int[][][] decoLayers;
	public int[][][] frameTable;
	public int[][] valueTable;

	public String[] catNames2;

	public int[] counters;
	public long[] times;

	public String[] itemNames;
	public int[] imageIndex;
	public String[][] descriptions;

	public boolean[] collectable;
	public int[] animGroups;
	public byte[] eventKinds;

	public int[] itemIds;
	public Texture[] itemImages;

	public boolean[] active;

	public int[][] optionIds;
	public int[][] optionHeights;
	public int[][] imageIndices;

	boolean loaded3;

	private int[] backgroundParts;
	private boolean busyA;
	private boolean busyB;
	private int[][] layoutTable;
	private int[][][] anchorTable;
	private int[][] counts2;
	private int[][] fixedPositions;
	private int[][] slotPositions2;
	private int[] itemIds4;
	private boolean[] itemOwned;
	private boolean busy3;
	private boolean[] expanded;
	private int[] indexMap;
	private int[][] cardSizes;

	public boolean confirmDialogOpen;

	private void drawCornerButton()
	{
		drawTiledBackground(264);
		canvas.drawImage(images[261], (canvas.screenWidth - canvas.originX - 28), (-canvas.originY + 28), 4);
		if(overlay != null)
			overlay.draw();
		drawButtons();
	}

	private void updateStep()
	{
		switch(state)	
		{
			case 0:
				loadGoodsImages(1);
				onButtonPressed(3);
				// busy3 is set only when leaving to place an item. On return the list built
				// earlier is kept, so the page and scroll survive the round trip.
				if(!busy3)
				{
					flagCount = 0;
					for(int item = 0; item < itemCount; item++)
					{
						int id = itemIds[item];
						// Item 95 never appears. Other non-collectable items are listed only while
						// ownedCounts for them is non-zero.
						if(!collectable[id] && ownedCounts[id] == 0 || id == 95)
							continue;
						itemIds4[flagCount] = id;
						itemOwned[flagCount] = false;
						// Slots 0 and 7 are ignored when marking an item as placed.
						for(int slot = 0; slot < slotIds.length; slot++)
							if(slotIds[slot] == id && slot != 0 && slot != 7)
								itemOwned[flagCount] = true;
						// ids from 250 up are room styles; counters[14] holds the current one
						if(id >= 250 && counters[14] == id - 250)
							itemOwned[flagCount] = true;
						flagCount++;
					}
					scrollOffset = 0;
					pageIndex2 = 0;
					selectedRow = -1;
					// Ceiling division into pages of four: 9 items give 3 pages, and 0 items give
					// 0 pages.
					pageCount3 = (flagCount + 3) / 4;
					itemList3 = new CatInfoPanel(this, pageCount3, 1, 1);
					itemList3.setPosition(-canvas.originX, -canvas.originY);
					itemList3.setSize(canvas.screenWidth, canvas.screenHeight);
					itemList3.setCellCount(1, 1);
					itemList3.setStyle(0);
					itemList3.setOffset(0, 0);
					itemList3.setOrientation(1);
					for(int page = 0; page < pageCount3; page++)
					{
						int a1 = itemList3.addItem(-1, "\u7F51\u98751");
						itemList3.placeItem(a1, 0, page);
					}
					itemList3.snapToPage = true;
					itemList3.friction = 0.8F;
					itemList3.snapSpeed = 32F;
					itemList3.option = 31;
					itemList3.scale = albumScale;
					itemList3.build();
					itemList3.setPage(pageIndex2);
					lastPage = 0;
					fadeAlpha = 1.0F;
				} else
				{
					busy3 = false;
				}
				state = 1;
			// Falls through on purpose, so the buttons are built on the same frame the list is
			// created.
			case 1:
				spriteManager.reset();
				busyA = false;
				busyB = false;
				spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.originX, 10 - canvas.originY, 122, 128, 0, 0);
				spriteManager.addButton(1, 12, 12, -1, null, (10 - canvas.originX) + 21 - 13, 380, 90, 90, 10, 0);
				spriteManager.addButton(2, 13, 13, -1, null, ((canvas.screenWidth - canvas.originX) - 90) + 21 + 13, 380, 90, 90, 11, 0);
				for(int i = 0; i < 4; i++)
					spriteManager.addButton(i + 4, 1000, 1000, -1, null, slotPositions2[i][0], slotPositions2[i][1], 282, 290, 14, i);

				state = 2;
				updatePageArrows();
				if(isFlagSet(3))
				{
					spriteManager.disableButton(0);
					setAdvice(14);
					showGuide(3);
				}
				if(isFlagSet(4))
				{
					spriteManager.disableButton(0);
					setAdvice(16);
					showGuide(5);
				}
				break;
			case 2:
				updatePageArrows();

				int page = pageIndex2;
				itemList3.update(input, true);
				// Multiplies before dividing so integer math keeps precision.
				scrollOffset = itemList3.scrollX * canvas.screenWidth / canvas.screenHeight;
				pageIndex2 = itemList3.getPage();
				if(pageIndex2 != page)
				{
					selectedRow = -1;
					sound.play(2);
				}
				atEnd = false;
				// Card taps and arrow flicks only act while the list is at rest with scrollOffset
				// 0.
				if(scrollOffset == 0 && itemList3.velocity == 0.0F)
					atEnd = true;
				switch(pendingAction)
				{
				case 0:
					showPageMenu(5);
					state = 10;
					break;
				case 1:
					sound.play(0);
					startFade(3, 4, 4);
					spriteManager.setTransition(5);
					spriteManager.setFocus(0);
					break;
				case 10:
					if(atEnd)
					{
						// A flick of about one page; snapToPage settles it onto the neighbour.
						itemList3.velocity = -290F;
						atEnd = false;
					}
					break;
				case 11:
					if(atEnd)
					{
						itemList3.velocity = 290F;
						atEnd = false;
					}
					break;
				}
				if(!atEnd)
					break;
				switch(pendingAction)
				{
				case 14:
					// The index check skips empty cells on the last page. The first tap selects a
					// card and a second tap on the same card acts on it.
					if(pageIndex2 * 4 + spriteManager.getSelection(0) < flagCount)
						if(selectedRow != spriteManager.getSelection(0))
						{
							sound.play(2);
							selectedRow = spriteManager.getSelection(0);
						} else
						{
							selectedItem = pageIndex2 * 4 + selectedRow;
							// In tutorial flag 3 only item 4 may be chosen. Under flag 4 only item
							// 0 passes; anything else shows advice 16.
							if(!isFlagSet(3) || itemIds4[selectedItem] == 4)
							{
								if(isFlagSet(4) && itemIds4[selectedItem] != 0)
									setAdvice(16);
								else
								if(itemIds4[selectedItem] >= 250)
								{
									// Choosing the room style already in use does nothing.
									if(counters[14] != itemIds4[selectedItem] - 250)
									{
										setYesNo("\u8981\u6539\u53D8\u623F\u95F4\u7684\u6837\u5F0F\u5417\uFF1F%r\u203B\u6539\u53D8\u6837\u5F0F\u4E4B\u540E%r\u6240\u6709\u7684\u9053\u5177\u90FD\u4F1A\u56DE\u6536");
										state = 20;
									}
								} else
								if(itemOwned[selectedItem])
								{
									sound.play(6);
									setYesNo("\u5DF2\u5B8C\u6210%r\u3010" + itemNames[itemIds4[selectedItem]] + "\u3011%r\u6536\u62FE\u8D77\u6765\u5417\uFF1F");
									state = 5;
								} else
								if(!collectable[itemIds4[selectedItem]] || ownedCounts[itemIds4[selectedItem]] != 0)
								{
									sound.play(0);
									selectedSlot = itemIds4[selectedItem];
									startFade(12, 4, 4);
									busy3 = true;
								}
							} else
							{
								setAdvice(14);
							}
						}
					break;
				}
				break;
			default:
				return;
			case 5: // '\005'
				if(!confirmDialogOpen)
				{
					state = 2;
					// endChoice 0 means the player confirmed.
					if(endChoice == 0)
					{
						sound.play(4);
						// Every slot holding the item releases the cats tied to it through
						// catData[..][0], then the slot is emptied. A collectable item goes back
						// into stock.
						for(int type = 0; type < slotIds.length; type++)
							if(slotIds[type] == itemIds4[selectedItem])
							{
								for(int slot = 0; slot < 150; slot++)
									if(active[slot] && isOccupied(slot) && catData[slot][0] == type)
										harvestCat(slot, true);

								slotIds[type] = -1;
								slotActive[type] = false;
							}

						itemOwned[selectedItem] = false;
						if(collectable[itemIds4[selectedItem]])
							ownedCounts[itemIds4[selectedItem]]++;
					} else
					{
						sound.play(1);
					}
				}
				break;
			case 10: // '\n'
				if(handleTouch())
					state = 1;
				break;
			case 20: // '\024'
				if(!confirmDialogOpen)
				{
					state = 2;
					if(endChoice == 0)
					{
						sound.play(4);
						// A style change empties every slot and releases its cats. Afterwards only
						// the new style stays marked, and the result is saved at once.
						for(int slot = 0; slot < slotIds.length; slot++)
							if(slotIds[slot] >= 0)
							{
								for(int nekoId = 0; nekoId < 150; nekoId++)
									if(active[nekoId] && isOccupied(nekoId) && catData[nekoId][0] == slot)
										harvestCat(nekoId, true);

								slotIds[slot] = -1;
								slotActive[slot] = false;
							}

						for(int i = 0; i < flagCount; i++)
							itemOwned[i] = false;

						itemOwned[selectedItem] = true;
						if(collectable[itemIds4[selectedItem]])
							ownedCounts[itemIds4[selectedItem]]++;
						counters[14] = itemIds4[selectedItem] - 250;
						saveData();
					} else
					{
						sound.play(1);
					}
				}
				break;
	}	}

	/**
	 * Buttons 1 and 2 page back and forward and are hidden at either end. With zero pages both are
	 * hidden.
	 */
	private void updatePageArrows()
	{
		if(pageIndex2 != 0)
		{
			spriteManager.enabled[1] = true;
			spriteManager.hidden[1] = false;
		} else
		{
			spriteManager.enabled[1] = false;
			spriteManager.hidden[1] = true;
		}
		if(pageIndex2 < pageCount3 - 1)
		{
			spriteManager.enabled[2] = true;
			spriteManager.hidden[2] = false;
		} else
		{
			spriteManager.enabled[2] = false;
			spriteManager.hidden[2] = true;
		}
	}

	private void drawItemGrid()
	{
		drawTiledBackground(41);
		canvas.drawImage(images[40], (canvas.screenWidth - canvas.originX - 28), (-canvas.originY + 28), 4);
		if(itemList3 != null)
			itemList3.draw();
		// Rows -4 to 7 cover the previous, current and next page, so cards slide in while
		// scrolling. For y = -2 the slot is 2 and the x shift is one screen width left; for y = 5
		// the slot is 1 and the shift is one screen right.
		for(int y = -4; y < 8; y++)
		{
			int i = pageIndex2 * 4 + y;
			if(i < 0 || i >= flagCount)
				continue;
			int item = itemIds4[i];
			int x = slotPositions2[(y + 4) % 4][0] + (((y + 4) / 4 - 1) * canvas.screenWidth) - scrollOffset;
			// Skips cards wholly off screen; 300 is about a card's width.
			if((x > canvas.screenWidth - canvas.originX) || (x + 300 < 0))
				continue;
			int isOpacity = 0;
			// Greys out collectable items with none in stock and none placed. The tint is reset
			// after this card only.
			if(collectable[item] && ownedCounts[item] == 0 && !itemOwned[i])
			{
				isOpacity = 1;
				canvas.setTint(0.5F, 0.5F, 0.5F);
			}
			int i1 = slotPositions2[(y + 4) % 4][1];
			canvas.drawImage((images[42]), x, i1, 0);
			canvas.drawImage((itemImages[imageIndex[item]]), x + 141 + 4, (i1 + 145) + 10, 3);
			if(itemOwned[i])
				canvas.drawImage((images[39]), x + 141 + 4, (i1 + 145) + 10, 3);
			// Ids 95 to 99 carry no event-kind badge.
			if(item < 95 || item >= 100)
			{
				if(eventKinds[item] < 2)
					canvas.drawImage((images[eventKinds[item] != 0 ? 286 : 287]), x + 21, (i1 + 75), 0);
			}
			canvas.setFontSize(24);
			canvas.setColor(0, 0, 0);
			canvas.drawString((itemNames[item]), x + 141, (i1 + 30), 1);
			if(collectable[item])
				drawLabel(ownedCounts[item], x + 190, i1 + 270);
			if(isOpacity != 0)
				canvas.resetTint();
		}
		canvas.drawImage((images[316]), 26F, 716F, 0);
		if(selectedRow >= 0)
		{
			String aNavi[] = new String[3];
			String navi = descriptions[itemIds4[pageIndex2 * 4 + selectedRow]][1];
			Resources.splitLines(navi, aNavi);
			canvas.setFontSize(24);
			canvas.setColor(0, 0, 0);
			for(int i = 0; i < 3; i++)
				canvas.drawString((aNavi[i]), 64F, i * 38 + 754, 0);

			// The highlight uses the unscrolled slot position, so it is shown only when the list
			// is at rest.
			if(scrollOffset == 0)
			{
				canvas.drawImage((images[274]), slotPositions2[selectedRow][0] - 2, slotPositions2[selectedRow][1] - 2, 0);
				canvas.setAlpha(input.pulse(tick, 16) * 16);
				canvas.drawImage((images[275]), slotPositions2[selectedRow][0] - 2, slotPositions2[selectedRow][1] - 2, 0);
				canvas.setAlpha(255);
			}
		}
		drawHeader(pageIndex2 + 1, pageCount3);
		spriteManager.draw(0);
	}

	private void updateDecorate()
	{
		switch(state)
		{
			case 0:
			case 1:
				clearHint();
				releaseGoodsImages(false);
				releaseSlotImages(3);
				onButtonPressed(4);
				onButtonPressed(17);
				spriteManager.reset();
				busyA = false;
				busyB = false;
				spriteManager.addButton(0, 226, 226, -1, null, 10 - canvas.originX, 10 - canvas.originY, 122, 128, 1, 0);
				for(int i = 0; i < layoutTable[counters[14]].length; i++)
				{
					int state3 = layoutTable[counters[14]][i];
					// Slot indices 7 and up need flag 20, and a counts2 value of -1 marks a slot
					// unusable in this room. Whether a slot takes the item depends on the item's
					// eventKinds value.
					if(!isFlagSet(20) && state3 >= 7 || counts2[counters[14]][state3] == -1)
						continue;
					int bit = eventKinds[selectedSlot];
					switch(counts2[counters[14]][state3])
					{
					case 0:
						if(bit == 0)
							drawSprite(i + 1, 0, anchorTable[counters[14]][state3][2], anchorTable[counters[14]][state3][3], 15, state3);
						break;
					case 1:
						if(bit == 0)
							drawSprite(i + 1, 0, anchorTable[counters[14]][state3][2], anchorTable[counters[14]][state3][3], 15, state3);
						break;
					case 2:
						if(bit == 1)
							drawSprite(i + 1, 1, anchorTable[counters[14]][state3][2], anchorTable[counters[14]][state3][3], 15, state3);
						break;
					case 3:
						if(bit == 3)
							drawSprite(i + 1, 0, anchorTable[counters[14]][state3][2], anchorTable[counters[14]][state3][3], 15, state3);
						break;
					}
				}
				if(isFlagSet(3))
				{
					spriteManager.disableButton(0);
					setAdvice(15);
					showGuide(4);
				}
				if(isFlagSet(4))
					spriteManager.disableButton(0);

				// Guide 6 is shown once, until flag 10 is set.
				if(!hasPendingDialog && !isFlagSet(10))
					showGuide(6);
				updateCursor();
				state = 2;
				break;
			case 2:
				// Relies on the anchorTable and layoutTable rows for a room being the same length.
				for(int j = 0; j < anchorTable[counters[14]].length; j++)
				{
					int state2 = layoutTable[counters[14]][j];
					if(!isFlagSet(20) && state2 >= 7 || counts2[counters[14]][state2] == -1)
						continue;
					// Keeps slot buttons aligned with the furniture, which is drawn at x = -80 -
					// scrollX.
					spriteManager.setButtonOffset(j + 1, -80 - scrollX, 0);
				}

				switch(pendingAction)
				{
				case 1:
					sound.play(1);
					startFade(8, 4, 4);
					break;
				case 15:
					sound.play(4);
					setSlot(spriteManager.getSelection(0), selectedSlot);
					// Recomputes placed marks with the same slot 0 and 7 exclusion used when the
					// list is built.
					for(int k = 0; k < flagCount; k++)
					{
						itemOwned[k] = false;
						for(int l = 0; l < slotIds.length; l++)
							if(l != 0 && l != 7 && slotIds[l] == itemIds4[k])
								itemOwned[k] = true;
					}
					state = 5;
					stateTimer = 0;
					break;
				}
				updateCursor();
				break;
			case 5:
				// Waits 21 frames after placing before moving on. The tutorial steps from flag 3
				// to 4; finishing flag 4 sets flags 10 and 5 and stays in state 6 without a fade.
				if(stateTimer > 20)
				{
					if(isFlagSet(3))
					{
						setFlag(4);
						clearFlag(3);
					} else
					if(isFlagSet(4))
					{
						setFlag(10);
						clearFlag(4);
						setFlag(5);
						state = 6;
						setAdvice(17);
						saveData();
						clearHint();
						break;
					}
					saveData();
					startFade(8, 4, 4);
				} else
				{
					stateTimer++;
				}
				break;
		}
	}

	private void drawFurniture()
	{
		int x = -80 - scrollX;
		// The room is anchored 1138 px above the screen bottom.
		int y = canvas.screenHeight - canvas.originY - 1138;

		// The background is a 3 by 4 grid of tiles on a 510 px pitch. In high-res mode each tile
		// is drawn at double size.
		if(highRes)
		{
			for(int i = 0; i < 3; i++)
			{
				for(int j = 0; j < 4; j++)
				{
					canvas.drawImageScaled(images[backgroundParts[i * 4 + j]], j * 510 + x, i * 510 + y, images[backgroundParts[i * 4 + j]].width * 2, images[backgroundParts[i * 4 + j]].height * 2, 0);
				}
			}
		} else
		{
			for(int i = 0; i < 3; i++)
			{
				for(int j = 0; j < 4; j++)
				{
					canvas.drawImage(images[backgroundParts[i * 4 + j]], j * 510 + x, i * 510 + y, 0);
				}
			}
		}
		for(int i = 0; i < layoutTable[counters[14]].length; i++)
		{
			int k = layoutTable[counters[14]][i];
			if(!isFlagSet(20) && k >= 7)
				continue;
			if(slotIds[k] >= 0)
			{
				// Slots whose animation is not loaded are skipped.
				if(animations2[animGroups[slotIds[k]]] == null)
					continue;
				// Layer 0 is drawn before layer 1 for each slot so the parts stack in that order.
				animations2[animGroups[slotIds[k]]].setLayer(0);
				animations2[animGroups[slotIds[k]]].draw(canvas, anchorTable[counters[14]][k][0] + x, anchorTable[counters[14]][k][1], 0, 0);
				animations2[animGroups[slotIds[k]]].setLayer(1);
				animations2[animGroups[slotIds[k]]].draw(canvas, anchorTable[counters[14]][k][0] + x, anchorTable[counters[14]][k][1], 0, 0);
			}
			// fixedPositions[room][2] is the layout index after which images[55] is drawn, so it
			// sorts between the furniture.
			if(fixedPositions[counters[14]][2] == i && images[55] != null)
				if(highRes)
				{
					canvas.drawImageScaled(images[55], fixedPositions[counters[14]][0] + x + 2, (fixedPositions[counters[14]][1] + y) + 2, images[55].width * 2, images[55].height * 2, 0);
				} else
				{
					canvas.drawImage(images[55], fixedPositions[counters[14]][0] + x, fixedPositions[counters[14]][1] + y, 0);
				}
		}

		for(int i = 0; i < layoutTable[counters[14]].length; i++)
		{
			int l = layoutTable[counters[14]][i];
			if(!isFlagSet(20) && l >= 7 || counts2[counters[14]][l] == -1)
				continue;
			int j = eventKinds[selectedSlot];
			switch(counts2[counters[14]][l])
			{
			case 0: // '\0'
				if(j == 0)
					drawMarker(l, 0, x);
				else
					drawMarker(l, 1, x);
				break;
			case 1: // '\001'
				if(j == 0)
					drawMarker(l, 0, x);
				else
				if(j == 3)
					drawMarker(l, 1, x);
				break;
			case 2: // '\002'
				if(j == 1)
					drawMarker(l, 2, x);
				break;
			case 3: // '\003'
				if(j == 3)
					drawMarker(l, 0, x);
				break;
			}
		}
	}

	private void updateLayout()
	{
		switch(state)
		{
			case 0:
				onButtonPressed(2);
				onButtonPressed(16);
				spriteManager.reset();
				// Buttons are added by state 1 on the next frame.
				state = 1;
				busyA = false;
				busyB = false;
				for(int index = 0; index < 10; index++)
					expanded[index] = false;

				listView = new Viewport(input, gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3], gaugeRect[2], 1500, 0.95F);
				rebuildGrid();
				break;
			case 1:
				busyA = false;
				busyB = false;
				spriteManager.reset();
				spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.originX, 10 - canvas.originY, 122, 128, 0, 0);
				state = 2;
				break;
			case 2:
				listView.update();
				handleTouch2();
				switch(pendingAction)
				{
					case 0:
						showPageMenu(8);
						state = 10;
						break;

					case 1:
						sound.play(0);
						startFade(3, 4, 4);
						spriteManager.setTransition(5);
						spriteManager.setFocus(0);
						break;
				}
				break;

			case 10:
				if(handleTouch())
					state = 1;
				break;

			default:
				break;
		}
	}

	private void drawBackdrop()
	{
		drawTiledBackground(200);
		canvas.drawImage(images[198], (canvas.screenWidth - canvas.originX - 28), (-canvas.originY + 28), 4);
		drawGrid();
	}

	private void handleTouch2()
	{
		for(int index = 0; index < 200; index++)
		{
			// Only rows of kind 10, the category headers added by rebuildGrid, can be tapped.
			if(cardSizes[index][0] != 10)
				continue;
			if(input.isTouched(gaugeRect[0] + 20, (int)((gaugeRect[1] + cardSizes[index][2]) - listView.scrollY), images[indexMap[cardSizes[index][1]]].width + 20, 104))
			{
				// Taps must fall inside the same vertical band drawGrid clips to, so headers
				// scrolled out of view cannot toggle.
				if(input.touchY[input.pointerIndex] >= gaugeRect[1] + 13 && input.touchY[input.pointerIndex] <= (gaugeRect[1] + 13) + (gaugeRect[3] - 28))
				{
					// Toggling a header rebuilds the whole row list, which changes the content
					// height.
					expanded[cardSizes[index][1]] = expanded[cardSizes[index][1]] ^ true;
					if(expanded[cardSizes[index][1]])
						sound.play(0);
					else
						sound.play(1);

					rebuildGrid();
				}
			}
		}
	}

	private void drawGrid()
	{
		placeCat(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3]);
		canvas.setClip(gaugeRect[0], gaugeRect[1] + 13, gaugeRect[2], gaugeRect[3] - 28);
		for(int index = 0; index < 200; index++)
			drawSpriteSetOrPlace(cardSizes[index][0], cardSizes[index][1], gaugeRect[0], (gaugeRect[1] + cardSizes[index][2]) - listView.scrollY, gaugeRect[2]);

		canvas.clearClip();
		CatInfoPanel.drawScrollBar(this, listView.barX + 20, listView.barY, listView.barHeight, listView.contentHeight, listView.scrollPos);
	}

	private void rebuildGrid()
	{
		drawY = 30;
		clearSlots();
		for(int index = 0; index < 10; index++)
		{
			addEffect(10, index, 110);
			if(expanded[index])
			{
				// Each optionIds row must end with a negative value, or this loop runs off the
				// array.
				for(int subIndex = 0; optionIds[index][subIndex] >= 0; subIndex++)
				{
					int height = optionHeights[index][subIndex];
					// Option kind 1 sizes its row from its image plus 8 px.
					if(optionIds[index][subIndex] == 1)
						height = images[imageIndices[index][subIndex]].height + 8;

					// Packs the category into the high 16 bits, so subIndex must stay below 65536.
					addEffect(optionIds[index][subIndex] + 1, index << 16 | subIndex, height);
				}
			}
		}
		// Adds 20 px of bottom padding before drawY becomes the scroll content height.
		drawY += 20;
		listView.setBounds(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3], gaugeRect[2], drawY);
		listView.setBarRect(gaugeRect[4], gaugeRect[1], 60, gaugeRect[3]);
	}
}
