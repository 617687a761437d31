package jp.co.cymevan.nekoatsume;

import java.text.SimpleDateFormat;
import java.util.Date;
import jp.co.cymevan.framework.core.Canvas2;
import jp.co.cymevan.framework.core.Resources;
import jp.co.cymevan.framework.core.Scene;
import jp.co.cymevan.framework.core.SoundPlayer;
import jp.co.cymevan.framework.core.Texture;

/**
 * Scene that lists albums and draws a selected entry as four-frame pages, a single-entry detail
 * view, or an album grid with photo drag and delete overlays.
 */
public class GameScreen extends Scene {
   // photo frame width/height, picture width/height
   private static final int[] frameSizes = new int[]{286, 242, 246, 164};
   public int pendingAction;
   public SpriteManager spriteManager;
   public SoundPlayer sound;
   public Canvas2 canvas;
   public Resources input;
   public int[] slotIds = new int[30];
   private int state;
   private int hoverIndex2;
   private int viewMode2;
   private int touchIndex;
   private int deleteSlot;
   private CatInfoPanel itemList3;
   private int scrollOffset;
   private int listSize;
   private int pageIndex;
   private int pageCount2;
   private int catIndex;
   public String[][] catNames;
   public short[][] catImgIds;
   public int[] catIds;
   public AnimationPlayer2[] anims;
   public Texture[] images;
   public Texture[] catImages;
   public String[] itemNames;
   public boolean[] active;
   public String[] catBreeds;
   public String[] catNames3;
   public short[] imageIds;
   public short[] catWeights;
   public short[] catSpriteIndex;
   public long[] catTimes;
   int[] giftFrameIds;
   int[] giftTypeIds;
   boolean confirming;
   boolean loaded3;
   boolean dirty2;
   boolean busy;
   private boolean busyA;
   private boolean busyB;
   public int[] catIds2;
   public String[] catLabels;
   public int[] catAges2;
   public int[] cachedSlots;
   private int[] cursorPositions;
   private int[][] anchorPoints;
   private Texture[] anchorSprites;
   private Texture[] cellSprites;
   private int contentTop;
   private int contentBottom;
   private float alphaStep;
   private int[][] slotPositions;
   private Texture[] cachedImages;
   private int[] bestUseIndices;
   CatInfoPanel albumList;
   CatInfoPanel albumGrid;
   CatInfoPanel extraMenu;
   int albumPageIndex;
   int selectedIndex;
   int cursorSlot;

   /**
    * Picks the layout from viewMode2 (0 pages, 1 detail, anything else grid), then draws the state
    * overlays and the highlights for sprites 10 and 11 on top.
    */
   private void drawDetailPage() {
      int listIndex;
      if(this.viewMode2 == 0) {
         this.drawTiledBackground(300);
         this.canvas.a(this.images[299], (float)(this.canvas.c - this.canvas.g - 28), (float)(-this.canvas.h + 28), 4);
         if(this.itemList3 != null) {
            this.itemList3.h();
         }

         // draws the current page of four frames plus one page on each side for scrolling
         for(int page = -4; page < 8; ++page) {
            listIndex = this.pageIndex * 4 + page;
            if(listIndex >= 0 && listIndex < this.listSize) {
               // Adding 4 keeps both operands non-negative, so % gives the frame slot 0..3 and /
               // minus 1 gives the page shift -1, 0 or 1. For example, page -3 is slot 1 shifted
               // one screen width to the left.
               int baseX = this.anchorPoints[(page + 4) % 4][0] + ((page + 4) / 4 - 1) * this.canvas.c - this.scrollOffset;
               // Skips frames that lie wholly off screen, taking a frame as about 300 pixels wide.
               if(baseX <= this.canvas.c - this.canvas.g && baseX + 300 >= 0) {
                  int baseY = this.anchorPoints[(page + 4) % 4][1];
                  this.canvas.a(this.images[301], baseX, baseY, 0);

                  // cursorPositions maps the position in the list to the entry index used by every
                  // per-entry array.
                  int catId = this.cursorPositions[listIndex];
                  this.canvas.d(24);
                  this.canvas.a(0, 0, 0);
                  // A zero catIds2 marks an unknown entry, so it shows a placeholder name and
                  // image.
                  if(this.catIds2[catId] == 0) {
                     this.canvas.a("？？？？", baseX + 141, baseY + 30, 1);
                     this.canvas.a(this.catImages[45], baseX + 141 + 4, baseY + 154 + 10, 3);
                  } else if(this.catAges2[catId] <= 0) {
                     this.canvas.a(this.catLabels[catId], baseX + 141, baseY + 30, 1);
                     this.canvas.a(this.alphaStep, this.alphaStep, this.alphaStep);
                     this.canvas.a(this.catImages[this.imageIds[catId]], baseX + 141 + 4, baseY + 154 + 10, 3);
                     this.canvas.a();
                  } else {
                     this.canvas.a(this.catLabels[catId], baseX + 141, baseY + 30, 1);
                     if(this.cellSprites[catId] != null) {
                        // (286 - 246) / 2 + 2 = 22 centres the 246-wide picture inside the
                        // 286-wide frame.
                        this.drawImage(this.cellSprites[catId], baseX - 3 + (frameSizes[0] - frameSizes[2]) / 2 + 2, baseY + 56 + 20, frameSizes[2], frameSizes[3]);
                     } else {
                        this.canvas.a(this.catImages[this.imageIds[catId]], baseX + 141 + 4, baseY + 154 + 10, 3);
                     }

                     if(this.catAges2[catId] == 1 || this.catAges2[catId] == 3) {
                        this.canvas.a(this.images[298], baseX + 234, baseY + 100, 3);
                     }
                  }

                  this.canvas.d(24);
                  this.canvas.a(0, 0, 0);
                  // Times are epoch milliseconds, formatted in the default time zone; zero or
                  // negative shows a dashed date.
                  if(this.catTimes[catId] > 0L) {
                     Date date = new Date(this.catTimes[catId]);
                     SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                     this.canvas.a(format.format(date), baseX + 141, baseY + 30 + 226, 1);
                  } else {
                     this.canvas.a("----/--/--", baseX + 141, baseY + 30 + 226, 1);
                  }

                  this.canvas.d(24);
                  this.canvas.a(0, 0, 0);
               }
            }
         }

         // The header shows a 1-based page number.
         this.drawHeader(this.pageIndex + 1, this.pageCount2);
      } else {
         if(this.viewMode2 == 1) {
            this.drawTiledBackground(300);
            this.canvas.a(this.images[299], (float)(this.canvas.c - this.canvas.g - 28), (float)(-this.canvas.h + 28), 4);
            this.canvas.a(this.images[302], 27.0F, 120.0F, 0);
            this.canvas.d(24);
            this.canvas.a(0, 0, 0);
            // Without a positive catAges2 the name and weight are masked, but the id, breed and
            // label still show.
            if(this.catAges2[this.catIndex] > 0) {
               this.canvas.d(28);
               this.canvas.a(this.catNames3[this.catIndex], 478.0F, 270.0F, 1);
               this.canvas.a((new StringBuilder(String.valueOf(this.catWeights[this.catIndex]))).toString(), 478.0F, 372.0F, 1);
               this.canvas.a((new StringBuilder(String.valueOf(this.catIds2[this.catIndex]))).toString(), 478.0F, 474.0F, 1);
               this.canvas.a(this.catBreeds[this.catIndex], 204.0F, 474.0F, 1);
               this.canvas.a(this.catLabels[this.catIndex], 320.0F, 140.0F, 1);
            } else {
               this.canvas.d(28);
               this.canvas.a("？？？？？", 478.0F, 270.0F, 1);
               this.canvas.a("???", 478.0F, 372.0F, 1);
               this.canvas.a((new StringBuilder(String.valueOf(this.catIds2[this.catIndex]))).toString(), 478.0F, 474.0F, 1);
               this.canvas.a(this.catBreeds[this.catIndex], 204.0F, 474.0F, 1);
               this.canvas.a(this.catLabels[this.catIndex], 320.0F, 140.0F, 1);
               this.canvas.a(this.alphaStep, this.alphaStep, this.alphaStep);
            }

            // A positive cachedSlots means a photo exists. It is loaded once into cellSprites and
            // reused on later frames.
            if(this.cachedSlots[this.catIndex] > 0) {
               this.canvas.a(this.images[9], 60.0F, 210.0F, 0);
               if(this.cellSprites[this.catIndex] == null) {
                  this.cellSprites[this.catIndex] = this.loadCachedImage(this.catIndex);
               }

               this.drawImage(this.cellSprites[this.catIndex], 60 + (frameSizes[0] - frameSizes[2]) / 2 + 2, 230, frameSizes[2], frameSizes[3]);
            } else {
               // Index 140 is the fixed extra row from createAlbumList, so it has no catImages
               // entry to draw.
               if(this.catIndex < 140) {
                  this.canvas.a(this.catImages[this.imageIds[this.catIndex]], 200.0F, 300.0F, 3);
               }

               this.canvas.d(24);
               this.canvas.b(0, 0, 0, 128);
               this.canvas.a("No picture", 200.0F, 360.0F, 1);
               this.canvas.a(255);
            }

            this.canvas.d(26);
            this.canvas.b(0, 0, 0, 255);

            for(listIndex = 0; listIndex < 3; ++listIndex) {
               // A negative index marks an empty row. At most three rows are drawn, 39 pixels
               // apart.
               if(this.bestUseIndices[listIndex] >= 0) {
                  this.canvas.a(this.itemNames[this.bestUseIndices[listIndex]], 104.0F, (float)(607 + listIndex * 39), 0);
               }
            }

            this.canvas.a(1.0F, 1.0F, 1.0F);
            this.spriteManager.h(0);
            // The flag for each entry sits at catSpriteIndex + 100.
            if(this.isFlagSet(this.catSpriteIndex[this.catIndex] + 100)) {
               this.canvas.a(this.images[289], (float)this.contentTop, (float)this.contentBottom, 0);
               // Two lookups apply: sprite index to gift type, then gift type to frame.
               int giftFrame = this.giftFrameIds[this.giftTypeIds[this.catSpriteIndex[this.catIndex]]];
               int halfWidth = this.cachedImages[giftFrame].e / 2;
               int halfHeight = this.cachedImages[giftFrame].f / 2;
               // Draws at half size; subtracting a quarter of the full size centres it on
               // (contentTop + 63, contentBottom + 56), with contentTop used as x.
               this.canvas.a(this.cachedImages[giftFrame], (float)(this.contentTop + 63 - this.cachedImages[giftFrame].e / 4), (float)(this.contentBottom + 56 - this.cachedImages[giftFrame].f / 4), halfWidth, halfHeight, 0);
            } else {
               this.canvas.a(this.images[291], (float)this.contentTop, (float)this.contentBottom, 0);
            }

            // This returns early, so state 101 skips the drag and delete overlays and the
            // highlights below.
            if(this.state == 101) {
               this.drawGoodsInfo(this.selectedIndex);
               this.drawMessageLines(this.selectedIndex);
               return;
            }
         } else {
            this.drawTiledBackground(8);
            this.canvas.a(this.images[7], (float)(this.canvas.c - this.canvas.g - 28), (float)(-this.canvas.h + 28), 4);
            this.spriteManager.h(5);
            if(this.albumGrid != null) {
               this.albumGrid.h();
            }

            this.drawPageItems(this.catIndex);
            if(this.state == 210 && this.extraMenu != null) {
               this.extraMenu.h();
            }
         }
      }

      if(this.state == 205) {
         this.drawOverlay();
         this.canvas.a(this.images[9], 177.0F, 160.0F, 0);
         // Drawn after drawOverlay so the photo being deleted sits above it.
         this.drawImage(this.anchorSprites[this.deleteSlot], 177 + (frameSizes[0] - frameSizes[2]) / 2 + 2, 180, frameSizes[2], frameSizes[3]);
      }

      if(this.state == 201) {
         // semi-transparent photo following the touch point while dragging
         this.canvas.a(128);
         // 143 and 121 are half of the 286 by 242 frame, which centres the dragged frame on the
         // touch point.
         this.canvas.a(this.images[9], (float)(this.input.x[this.touchIndex] - 143), (float)(this.input.y[this.touchIndex] - 121), 0);
         this.drawImage(this.anchorSprites[this.hoverIndex2], this.input.x[this.touchIndex] - 143 + (frameSizes[0] - frameSizes[2]) / 2 + 2, this.input.y[this.touchIndex] - 121 + 20, frameSizes[2], frameSizes[3]);
         this.canvas.a(255);
      }

      this.spriteManager.h(0);
      // Each highlight extends 20 pixels past its sprite's bounds on every side.
      if(this.dirty2) {
         this.canvas.a(this.images[22], (float)(this.spriteManager.e[10] - 20), (float)(this.spriteManager.f[10] - 20), (float)(this.spriteManager.g[10] + 40), (float)(this.spriteManager.h[10] + 40), 0);
      }

      if(this.busy) {
         this.canvas.a(this.images[19], (float)(this.spriteManager.e[11] - 20), (float)(this.spriteManager.f[11] - 20), (float)(this.spriteManager.g[11] + 40), (float)(this.spriteManager.h[11] + 40), 0);
      }

   }

   /**
    * While confirming, updateConfirming handles all input. Otherwise only cases 0 and 1 break out
    * to the shared list setup below; every other case returns.
    */
   private void updateState3() {
      if(this.confirming) {
         this.updateConfirming();
      } else {
         switch(this.state) {
         case 0:
            // State 1 is overwritten by the setup below in the same call, so this ends in state 2.
            this.onButtonPressed(14);
            this.state = 1;
            break;
         case 1:
            break;
         case 2:
            if(this.pendingAction == 0) {
               this.showPageMenu(49);
               this.state = 10;
            }

            // This is checked separately from the test above, not as an else branch.
            if(this.pendingAction == -1 && this.albumList != null) {
               this.albumList.a(this.input);
               int row = this.albumList.b(this.input);
               if(row >= 0) {
                  this.sound.f(0);
                  // Column 0 holds the entry index, or 140 for the fixed extra row.
                  this.catIndex = this.albumList.e(row, 0);
                  this.albumPageIndex = 0;
                  this.updateAlbumBits(this.catIndex);
                  this.loadTiles(this.catIndex, true);
                  this.setAlbumPageList(this.catIndex);
                  this.spriteManager.b();
                  this.spriteManager.a(0, 226, 226, -1, null, 10 - this.canvas.g, 10 - this.canvas.h, 122, 128, 1, 0);

                  for(int i = 0; i < 6; ++i) {
                     // Registers six photo slots as sprite ids 1 to 6, each the full frame size.
                     this.spriteManager.a(i + 1, 1000, 1000, -1, null, this.slotPositions[i][0], this.slotPositions[i][1], frameSizes[0], frameSizes[1], 24, i + 1);
                  }

                  // -1 means no slot is selected yet.
                  this.cursorSlot = -1;
                  this.state = 200;
                  // From here on, updates go to updateConfirming and drawing goes to
                  // drawDetailPage; viewMode2 2 selects the grid layout.
                  this.confirming = true;
                  this.viewMode2 = 2;
                  return;
               }
            }

            return;
         case 10:
            if(this.handleTouch()) {
               // State 1 rebuilds the album list on the next update.
               this.state = 1;
            }

            return;
         case 99:
            // Returns to the list without rebuilding it, so rows and scroll position stay as they
            // were.
            this.spriteManager.b();
            this.spriteManager.a(0, 230, 230, -1, null, 10 - this.canvas.g, 10 - this.canvas.h, 122, 128, 0, 0);
            this.state = 2;
            return;
         default:
            return;
         }

         this.spriteManager.b();
         this.busyA = false;
         this.busyB = false;
         this.spriteManager.a(0, 230, 230, -1, null, 10 - this.canvas.g, 10 - this.canvas.h, 122, 128, 0, 0);
         this.createAlbumList();
         this.state = 2;
      }
   }

   private void drawMain() {
      if(this.confirming) {
         this.drawDetailPage();
      } else {
         this.drawTiledBackground(8);
         this.canvas.a(this.images[7], (float)(this.canvas.c - this.canvas.g - 28), (float)(-this.canvas.h + 28), 4);
         if(this.albumList != null) {
            this.albumList.h();
         }

      }
   }

   private void createAlbumList() {
      if(this.albumList != null) {
         this.albumList = null;
      }

      this.albumList = new CatInfoPanel(this, 100, 1, 1);
      this.albumList.a(32, 120);
      this.albumList.b(510, 96);
      this.albumList.d(8, 1);
      this.albumList.b(3);
      this.albumList.c(12, 8);
      this.albumList.a(0);
      // The first row is a fixed entry whose column 0 value is 140.
      int otherRow = this.albumList.a(-1, "\u5176\u4ed6\u76f8\u518c");
      this.albumList.b(otherRow, 0, 140);

      // Scans 150 entries, so active and catAges2 must hold at least that many. Only active
      // entries with a positive age get a row, storing their index.
      for(int i = 0; i < 150; ++i) {
         if(this.active[i] && this.catAges2[i] > 0) {
            int row = this.albumList.a(-1, this.catLabels[i]);
            this.albumList.b(row, 0, i);
         }
      }

      this.albumList.y = true;
      this.albumList.D = true;
      this.albumList.d();
      this.albumList.f(0);
      this.albumList.h(60);
   }
}
