/*
 * Robolectric tests that drive the game through GameDriver. Each builds a yard with cat 0
 * visiting, then taps screen coordinates, steps frames and checks curProc, the driver's state,
 * screen fields read by reflection, and files on disk. Photos are written directly as solid-colour
 * PNGs under the names the game uses, so album and camera behaviour can be checked by reading one
 * pixel.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Cat notebook, naming, albums, camera, mementos, help and settings, driven by taps from the start. */
@RunWith(RobolectricTestRunner.class)
public class CatsAndPicturesTest {
	GameDriver d;

	@After
	public void stop() {
		// @After runs after a failed test too, so stop is called whatever the outcome.
		nekoserver.NekoServer.stop();
	}

	/**
	 * A new save, then the state the tutorial leaves (flags 10 and 5, food in the bowl, the ball
	 * on spot 3) and a restart two hours later: cat 0 visits. extra runs before the restart.
	 */
	GameScreen yardWithCat(Runnable extra) throws Exception {
		// The save is edited directly on the live screen instead of playing the tutorial; restart
		// then reloads it, so everything has to be in place before the restart.
		d = new GameDriver().toYard();
		GameScreen g = d.game();
		g.setFlag(10);
		g.setFlag(5);
		d.call("setSlot", 0, 0);
		d.call("setSlot", 3, 4);
		// extra runs against the same screen before the restart, so its flags become part of what
		// is reloaded.
		if (extra != null) extra.run();
		d.later(120);
		d.restart();
		assertTrue(d.until(3, 2, 400));
		// Each advice needs its own tap, after a few frames for it to appear.
		for (int i = 0; i < 2; i++) { // advice 18 and 19
			d.frames(10);
			d.tap(320, 480);
		}
		d.frames(10);
		assertTrue("cat 0 visits", d.game().isOccupied(0));
		return d.game();
	}

	/** Menu, then an entry of the page menu (col, row) and, when sub >= 0, of its submenu. */
	void menu(int col, int row, int sub) {
		// (60, 60) opens the menu here, and the tests also tap it as back on the pages opened
		// later.
		d.tap(60, 60);
		d.frames(10);
		// Page entries sit on a grid 133 by 132 from (198, 353); column 2, row 2 is at (464, 617).
		d.tap(198 + col * 133, 353 + row * 132);
		d.frames(10);
		if (sub >= 0) {
			// Submenu entries run two to a row from (264, 419), so sub 1 is at (397, 419) and sub
			// 2 at (264, 551).
			d.tap(264 + sub % 2 * 133, 419 + sub / 2 * 132);
			d.frames(10);
		}
		// Extra frames let the opened screen settle before the test taps it.
		d.frames(30);
	}

	@Test
	public void notebookListsSeenCatsAndShowsAPage() throws Exception {
		GameScreen g = yardWithCat(null);
		g.setFlag(100); // cat 0's memento is owned
		menu(0, 0, 0);
		assertEquals(4, g.curProc);
		assertEquals(2, d.state());
		// visitCounts shows which cats count as seen: cat 0 has visited and cat 1 never has.
		assertTrue(g.visitCounts[0] > 0);
		assertEquals(0, g.visitCounts[1]);
		d.tap(471, 272); // an unseen cat: nothing opens
		d.frames(10);
		assertEquals(2, d.state());
		d.tap(169, 272);
		assertTrue(d.until(4, 100, 30));
		assertEquals(0, GameDriver.get(g, "catIndex"));
		int[] best = (int[]) GameDriver.get(g, "bestUseIndices");
		// The best-used item is checked by name through the screen's itemNames table.
		assertEquals("毛线球", g.itemNames[best[0]]);
		d.shot("notebook_page");
		d.tap(522, 689); // the memento box
		d.frames(5);
		assertEquals(101, d.state());
		d.shot("notebook_memento");
		d.tap(60, 60);
		d.frames(5);
		// Back from the memento returns to the page, and a second back returns to the notebook
		// list.
		assertEquals(100, d.state());
		d.tap(60, 60);
		assertTrue(d.until(4, 2, 20));
	}

	@Test
	public void namingACatSavesTheNameAndAnEmptyNameKeepsTheDefault() throws Exception {
		yardWithCat(null);
		d.tap(240, 640); // the cat in the yard opens its page
		assertTrue(d.until(4, 100, 60));
		d.tap(320, 150);
		d.frames(2);
		// peek leaves the started intent in place, so d.type can still answer it afterwards.
		Intent in = shadowOf(d.activity).peekNextStartedActivityForResult().intent;
		assertEquals("小白", in.getStringExtra("GETSTRING"));
		assertEquals("输入姓名", in.getStringExtra("GETTITLESTRING"));
		assertEquals(8, in.getIntExtra("GETSTEINGLIMIT", 0));
		d.type("雪球");
		assertTrue(d.until(4, 100, 10));
		assertEquals("雪球", d.game().catLabels[0]);
		// The name survives a restart, which shows it was stored in the save and not only kept in
		// memory.
		d.restart();
		assertTrue(d.until(3, 2, 400));
		assertEquals("雪球", d.game().catLabels[0]);

		d.frames(10);
		d.tap(240, 640);
		assertTrue(d.until(4, 100, 60));
		d.tap(320, 150);
		d.frames(2);
		d.type("");
		assertTrue(d.until(4, 100, 10));
		assertEquals("小白", d.game().catLabels[0]);
	}

	@Test
	public void albumSelectCoverSwapDeleteMoveAndPhotoAlbums() throws Exception {
		GameScreen g = yardWithCat(null);
		// Three distinct colours let each slot's file be identified by a single pixel after swaps,
		// deletes and moves.
		photo(0, 0, Color.RED);
		photo(0, 1, Color.BLUE);
		photo(0, 2, Color.GREEN);
		d.tap(240, 640);
		assertTrue(d.until(4, 100, 60));
		d.tap(530, 585); // PHOTO
		assertTrue(d.until(4, 200, 20));
		// 7 has bits 0, 1 and 2 set, one for each slot written above.
		assertEquals(7, g.albumBits[0][0]);
		d.tap(169, 261);
		d.frames(3);
		assertEquals(0, GameDriver.get(g, "cursorSlot"));
		d.tap(169, 261); // tapped again: the cover
		d.frames(3);
		// coverPhotos holds the slot plus one: slot 0 as cover reads 1, and the swap below moves
		// it to 2.
		assertEquals(1, g.coverPhotos[0]);
		d.drag(169, 261, 471, 261, 12); // swap photos 0 and 1; the cover follows
		d.frames(3);
		assertEquals(Color.BLUE, color(0, 0));
		assertEquals(Color.RED, color(0, 1));
		assertEquals(2, g.coverPhotos[0]);
		d.tap(169, 261);
		d.frames(3);
		d.tap(180, 60); // DELETE
		d.frames(10);
		d.tap(215, 613);
		d.frames(5);
		assertEquals(200, d.state());
		// After the swap, slot 0 held blue; deleting it moves red and green down a slot, and the
		// cover follows red back to 1.
		assertEquals(Color.RED, color(0, 0)); // the rest close up
		assertEquals(Color.GREEN, color(0, 1));
		// The last file is removed when the rest move down.
		assertFalse(file(0, 2).exists());
		assertEquals(1, g.coverPhotos[0]);
		d.tap(471, 261);
		d.frames(3);
		d.tap(290, 60); // MOVE
		d.frames(5);
		assertEquals(210, d.state());
		d.tap(200, 160); // the other album
		d.frames(5);
		// Moving green to album 140 puts it in that album's slot 0 and removes it from cat 0's
		// files.
		assertEquals(Color.GREEN, color(140, 0));
		assertFalse(file(0, 1).exists());
		d.shot("album_cat");

		d.tap(60, 60);
		assertTrue(d.until(4, 100, 20));
		d.tap(60, 60); // back to the yard the page was opened from
		assertTrue(d.until(3, 2, 40));
		menu(0, 0, 1);
		assertEquals(5, g.curProc);
		CatInfoPanel list = (CatInfoPanel) GameDriver.get(g, "albumList");
		// The list's items carry album indices: 140 first, then 0.
		assertEquals(140, list.getItemValue(0, 0));
		assertEquals(0, list.getItemValue(1, 0));
		d.tap(300, 170);
		d.frames(5);
		assertEquals(200, d.state());
		assertEquals(140, GameDriver.get(g, "catIndex"));
		// Album 140 now has one photo, bit 0.
		assertEquals(1, g.albumBits[140][0]);
		d.tap(60, 60);
		d.frames(10);
		assertEquals(2, d.state());
	}

	@Test
	public void cameraFramesShootsAndAsksWhichToReplaceWhenFull() throws Exception {
		GameScreen g = yardWithCat(null);
		menu(0, 1, -1);
		assertEquals(11, g.curProc);
		d.tap(240, 640); // the marker on the cat
		d.frames(5);
		assertEquals(2, GameDriver.get(g, "cameraMode"));
		float[][] rects = (float[][]) GameDriver.get(g, "spriteRects");
		int cam = (Integer) GameDriver.get(g, "cameraIndex");
		float x = rects[cam][0], y = rects[cam][1];
		d.drag(240, 600, 400, 500, 10);
		// The drag moves the camera's rectangle right and up, the way the finger went.
		assertTrue(rects[cam][0] > x && rects[cam][1] < y);
		d.tap(320, 560);
		assertTrue(d.until(11, 61, 20));
		d.frames(10);
		d.tap(215, 623); // YES
		d.frames(10);
		assertTrue(file(0, 0).exists());
		assertEquals(1, g.albumCounts[0]); // counted again after the save

		// Slots 1 to 17 are filled directly, so with slot 0 the album holds 18 and the next shot
		// finds it full.
		for (int i = 1; i < 18; i++) photo(0, i, Color.BLUE);
		d.tap(240, 640);
		d.frames(5);
		d.tap(240, 640);
		assertTrue(d.until(11, 61, 20));
		d.frames(10);
		d.tap(215, 623);
		assertTrue(d.until(11, 62, 10)); // "album full"
		d.tap(320, 480);
		assertTrue(d.until(11, 63, 10));
		d.tap(471, 261); // replace photo 1
		d.frames(10);
		assertEquals(64, d.state());
		d.tap(215, 613);
		assertTrue(d.until(11, 2, 10));
		assertNotEquals(Color.BLUE, color(0, 1));
		// Replacing keeps the album at 18, so no slot 18 file appears.
		assertFalse(file(0, 18).exists());
	}

	@Test
	public void cameraFullScreenAndPanoramaGoToExternalStorage() throws Exception {
		GameScreen g = yardWithCat(() -> {
			GameScreen s = d.game();
			s.setFlag(20); // the house is extended; its advice was read
			s.setFlag(49);
			s.setFlag(50);
		});
		menu(0, 1, -1);
		d.tap(298, 60); // FULL
		d.frames(3);
		d.tap(320, 600);
		assertTrue(d.until(11, 51, 20));
		// Full-screen and panorama shots go to this external folder rather than to the app's own
		// files.
		File dir = new File(Environment.getExternalStorageDirectory(), "screen shot/Neko Atsume");
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		int width = BitmapFactory.decodeFile(shots[0].getPath()).getWidth();
		// The saved width is the screen's 640 multiplied by the canvas scale.
		assertEquals((int) (640 * g.canvas.scale), width);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shots[0].getPath()));
		d.tap(320, 480);
		d.frames(45); // the next shot's name is a second later
		d.tap(460, 60); // PANORAMA
		d.frames(3);
		d.tap(320, 600);
		assertTrue(d.until(11, 51, 40));
		// Only the panorama is wider than the full-screen shot, so the filter keeps just that
		// file.
		shots = dir.listFiles((f, n) -> BitmapFactory.decodeFile(f + "/" + n).getWidth() > width);
		assertEquals(1, shots.length);
		// The panorama spans 640 + 770 + 10 = 1420 units before scaling.
		assertEquals((int) ((640 + 770 + 10) * g.canvas.scale), BitmapFactory.decodeFile(shots[0].getPath()).getWidth());
		// Both saved shots were handed to the media scanner.
		assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
	}

	@Test
	public void mementosUnlockedShowTheirTextLockedDoNothing() throws Exception {
		GameScreen g = yardWithCat(null);
		g.setFlag(102); // memento type 2 owned
		menu(0, 0, 2);
		assertEquals(13, g.curProc);
		d.tap(92, 200); // type 0, locked
		d.frames(5);
		// A locked type leaves the screen in state 2.
		assertEquals(2, d.state());
		d.tap(356, 200); // type 2
		d.frames(5);
		assertEquals(5, d.state());
		assertEquals(2, GameDriver.get(g, "selectedIndex"));
		d.shot("memento");
		d.tap(60, 60);
		assertTrue(d.until(13, 2, 10));
	}

	@Test
	public void helpCategoriesOpenAndClose() throws Exception {
		GameScreen g = yardWithCat(null);
		menu(2, 2, 0);
		assertEquals(10, g.curProc);
		// The test keeps the array reference, so later reads see the game's changes without a
		// second lookup.
		boolean[] open = (boolean[]) GameDriver.get(g, "expanded");
		d.tap(300, 220);
		d.frames(3);
		assertTrue(open[0]);
		d.shot("help_open");
		d.tap(300, 220);
		d.frames(3);
		assertFalse(open[0]);
	}

	@Test
	public void settingsChangeAndSaveVolumesAndQuality() throws Exception {
		GameScreen g = yardWithCat(null);
		menu(0, 2, -1);
		assertTrue((Boolean) GameDriver.get(g, "settingsPanelOpen"));
		// Each hold steps the setting up or down; volume is the step times 10, so step 8 gives 80.
		d.hold(500, 410, 20); // music up to step 8
		assertEquals(8, g.counters[3]);
		assertEquals(80, g.sound.bgmVolume);
		d.hold(230, 520, 20); // effects down to 0
		assertEquals(0, g.counters[2]);
		assertEquals(0, g.sound.seVolume);
		d.restart();
		assertTrue(d.until(3, 2, 400));
		g = d.game();
		assertEquals(80, g.sound.bgmVolume);
		assertEquals(0, g.sound.seVolume);

		d.frames(10);
		menu(0, 2, -1);
		d.tap(141, 632); // low quality
		d.frames(3);
		// counters[16] becomes 1 for the low quality setting.
		assertEquals(1, g.counters[16]);
		d.tap(60, 60);
		d.frames(2);
		assertEquals(2, g.curProc); // images reload through the title
		assertTrue(d.until(3, 2, 200));
		assertTrue((Boolean) GameDriver.get(g, "highRes"));
	}

	File file(int cat, int slot) {
		// Files are named from 100000 plus the cat and the slot: cat 140, slot 0 is
		// nk100140_0.png.
		return d.activity.getFileStreamPath("nk" + (100000 + cat) + "_" + slot + ".png");
	}

	void photo(int cat, int slot, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(file(cat, slot))) {
			// PNG is lossless and ignores the quality, but the call requires one.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	int color(int cat, int slot) {
		// The image is one solid colour, so pixel (10, 10) gives the colour of the whole photo.
		return BitmapFactory.decodeFile(file(cat, slot).getPath()).getPixel(10, 10);
	}
}
