/*
 * Drives the shop, goods list, placing and remodel screens through taps at fixed virtual
 * coordinates, and checks both live GameScreen fields and bytes of savedata_system. Each test
 * starts from yard(), which sets fields on the running game directly, so they take effect without
 * a restart. The helpers open, twiceYes, tapYes and closeMessage chain taps with fixed frame
 * waits, and their coordinates assume the layout these screens draw. NekoServer is stopped after
 * every test because GameDriver.start started it.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;

import java.nio.file.Files;

import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Texture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Goods: the shop (proc 6), the goods list and placing (procs 8 and 12), the remodel (proc 15). */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * Both are set by yard; g belongs to d's first activity, which stays valid because no test
	 * here restarts.
	 */
	GameDriver d;
	GameScreen g;

	@After
	public void stop() {
		// GameDriver.start launches the server on every run, so every test has to stop it.
		nekoserver.NekoServer.stop();
	}

	/** A new save in the yard with the tutorial marked done (flag 10) and its advice closed. */
	private void yard() throws Exception {
		d = new GameDriver().toYard();
		g = d.game();
		// Flag 10 and advice 0 are written straight into the live game rather than a save, and
		// take hold over the next frames.
		g.setFlag(10);
		java.lang.reflect.Field f = GameScreen.class.getDeclaredField("advice");
		f.setAccessible(true);
		f.setInt(g, 0);
		d.frames(5);
	}

	/** Menu, then the page menu entry at (x, y); waits for proc. */
	private void open(int x, int y, int proc) {
		// (60, 60) opens the menu; the 20 frames let it appear before the entry is tapped.
		d.tap(60, 60);
		d.frames(20);
		d.tap(x, y);
		// Fails the test unless proc is reached at state 2 within 100 frames.
		assertTrue(d.until(proc, 2, 100));
		d.frames(20);
	}

	/** Taps a card twice (select, then act) and answers yes to the dialog that opens. */
	private void twiceYes(int x, int y) {
		// The first tap selects the card; tapYes then taps it again and expects the confirm
		// dialog.
		d.tap(x, y);
		d.frames(5);
		tapYes(x, y);
	}

	/** Menu, the "other" submenu, then the remodel entry it offers once the house is extended. */
	private void remodel() {
		d.tap(60, 60);
		d.frames(20);
		d.tap(464, 617);
		d.frames(20);
		d.tap(264, 551);
		assertTrue(d.until(15, 2, 100));
		d.frames(20);
	}

	private String message() {
		// Only the first line of giftMessages is compared.
		return ((String[]) GameDriver.get(g, "giftMessages"))[0];
	}

	private void closeMessage() {
		// A tap near the bottom of the screen closes the open message.
		d.tap(320, 900);
		d.frames(10);
	}

	private byte[] save() throws Exception {
		// Reads the file as it was last written, so byte checks pass only once the game has saved.
		return Files.readAllBytes(d.activity.getFileStreamPath("savedata_system").toPath());
	}

	private boolean placed(int id) {
		// Linear scan of slotIds; emptied slots hold -1 in these tests.
		for (int s : g.slotIds)
			if (s == id) return true;
		return false;
	}

	@Test
	public void shopBuysStockOneOffAndRefusesShortFunds() throws Exception {
		yard();
		// 200 silver and 6 gold buy the first two items and leave 140 silver and 1 gold.
		g.counters[5] = 200;
		g.counters[6] = 6;
		int premium = g.ownedCounts[98], sashimi = g.ownedCounts[2];
		open(331, 353, 6);
		twiceYes(169, 263); // premium food: 60 silver, 3 in stock
		assertEquals(140, g.counters[5]);
		assertEquals(premium + 3, g.ownedCounts[98]);
		twiceYes(169, 560); // sashimi: 5 gold, 2 in stock
		assertEquals(1, g.counters[6]);
		assertEquals(sashimi + 2, g.ownedCounts[2]);
		// Gold, counter 6, is stored as four bytes at offset 6*4 = 24, so the purchase has already
		// been saved.
		assertEquals(1, Resources.readInt(save(), 6 * 4, 4));

		d.tap(610, 425);
		d.frames(30);
		assertEquals(2, g.sound.lastSe); // an arrow step turns the page as a swipe does
		twiceYes(471, 560); // house extension: 30 gold
		// 30 gold is asked and only 1 is held: the purchase is refused, gold is unchanged and flag
		// 20 stays unset.
		assertEquals("【金鱼】不足...", message());
		assertEquals(1, g.counters[6]);
		assertFalse(g.isFlagSet(20));
		closeMessage();
		twiceYes(471, 263); // cushion: 80 silver, one-off
		d.frames(40);
		assertEquals(60, g.counters[5]);
		// A one-off item's owned count becomes 100, and save byte 320 + 5 mirrors ownedCounts[5].
		assertEquals(100, g.ownedCounts[5]);
		assertEquals(100, save()[320 + 5]);
		closeMessage();

		d.tap(610, 425);
		d.frames(30);
		d.tap(610, 425);
		d.frames(30);
		// Two more pages forward; with 60 silver the 500-silver offer is refused.
		twiceYes(169, 560); // 10 gold fish for 500 silver
		assertEquals("【银鱼】不足...", message());
		assertEquals(60, g.counters[5]);
		assertEquals(1, g.counters[6]);
	}

	@Test
	public void houseExtensionExtendsTheYardWhichThenScrolls() throws Exception {
		yard();
		// Exactly 30 gold, so the purchase leaves 0.
		g.counters[6] = 30;
		open(331, 353, 6);
		d.tap(610, 425);
		d.frames(30);
		twiceYes(471, 560);
		d.frames(40);
		assertEquals("【房屋】扩张了！", message());
		closeMessage();
		assertTrue(d.until(3, 2, 100));
		assertEquals(0, g.counters[6]);
		assertTrue(g.isFlagSet(20));
		// The extension sets flag 20 and advice 20.
		assertEquals(20, GameDriver.get(g, "advice"));
		d.tap(320, 500);
		d.frames(5);
		int before = (Integer) GameDriver.get(g, "scrollX");
		d.drag(100, 600, 500, 600, 10);
		d.frames(10);
		// A 400-pixel drag to the right must lower scrollX.
		assertTrue((Integer) GameDriver.get(g, "scrollX") < before);
	}

	@Test
	public void goodsListPlacesAndPutsAwayAndArrowTakesTapOverCard() throws Exception {
		yard();
		// An owned count of 100 is what the shop gives a one-off item.
		g.ownedCounts[4] = 100;
		g.ownedCounts[5] = 100;
		open(464, 353, 8);
		// Page 1 holds tuna, bonito, the ball and the cushion.
		d.tap(610, 425);
		d.frames(30);
		d.tap(169, 560);
		d.frames(5);
		assertEquals(2, GameDriver.get(g, "selectedRow"));
		// The left arrow lies over card 2 and is drawn on top: it pages back, the card is not acted on.
		d.tap(63, 425);
		d.frames(30);
		assertEquals(8, g.curProc);
		assertEquals(0, GameDriver.get(g, "goodsPageIndex"));

		d.tap(610, 425);
		d.frames(30);
		// A second tap on the cushion card opens placing (proc 12), and (370, 390) then picks the
		// spot.
		d.tap(471, 560);
		d.frames(5);
		d.tap(471, 560);
		assertTrue(d.until(12, 2, 100));
		d.frames(20);
		d.tap(370, 390);
		assertTrue(d.until(8, 2, 100));
		assertTrue(placed(5));
		byte[] s = save();
		boolean saved = false;
		// Ten four-byte slot ids start at offset 620, and one of them must hold 5.
		for (int i = 0; i < 10; i++) saved |= Resources.readInt(s, 620 + i * 4, 4) == 5;
		assertTrue(saved);
		d.back();
		assertTrue(d.until(3, 2, 100));
		// Back in the yard, the placed item has a sprite loaded for its animation group.
		assertNotNull(g.goodsSprites[g.animGroups[5]]);

		open(464, 353, 8);
		d.tap(610, 425);
		d.frames(30);
		// On an item already placed, the two taps and a yes put it away while the list stays open.
		twiceYes(471, 560);
		assertFalse(placed(5));
		assertEquals(8, g.curProc);
	}

	@Test
	public void roomStyleItemChangesTheRoomAndClearsTheSlots() throws Exception {
		yard();
		g.ownedCounts[250] = 100;
		g.ownedCounts[251] = 100;
		// A slot is filled beforehand so the test can see the style change empty every slot.
		g.slotIds[2] = 4;
		open(464, 353, 8);
		// Page 1: tuna, bonito, style 250 (in use) and style 251.
		d.tap(610, 425);
		d.frames(30);
		d.tap(169, 560);
		d.frames(5);
		d.tap(169, 560);
		d.frames(15);
		assertFalse("the style in use asks nothing", g.confirmDialogOpen);
		twiceYes(471, 560);
		// counters[14] now holds 1, and the save stores it at offset 14*4 = 56.
		assertEquals(1, g.counters[14]);
		for (int s : g.slotIds) assertEquals(-1, s);
		assertEquals(1, Resources.readInt(save(), 14 * 4, 4));
	}

	@Test
	public void remodelBuysAtHalfPriceAndSwitchesStyles() throws Exception {
		yard();
		// Flags 20, 49 and 50 open the remodel entry; counters[15], item 4 in slot 1 and a cat
		// placed by placeCat give the style switch something to reset.
		g.setFlag(20);
		g.setFlag(49);
		g.setFlag(50);
		g.counters[6] = 100;
		g.counters[15] = 1;
		g.slotIds[1] = 4;
		g.placeCat(0, 1, 0, 100, 0);
		remodel();

		d.tap(300, 250); // the style in use
		d.frames(15);
		assertFalse(g.confirmDialogOpen);
		tapYes(300, 450);
		// 100 gold is not enough; with 200 the purchase leaves 60, so it cost 140.
		assertEquals("【金鱼】不足...", message());
		assertFalse(g.isFlagSet(51));
		closeMessage();

		g.counters[6] = 200;
		tapYes(300, 450);
		assertEquals(60, g.counters[6]);
		assertEquals(0, g.counters[15]);
		assertTrue(g.isFlagSet(51));
		closeMessage();
		d.frames(10);
		Texture old = g.images[43];
		// The yes button at (215, 474) here means switching to the new style right away.
		d.tap(215, 474); // switch now
		assertTrue(d.until(3, 2, 100));
		assertEquals(1, g.counters[14]);
		// The switch moves item 4 out of slot 1 into collection[0][1], resets catData[0][2], and
		// loads a new images[43] whose bitmap is not recycled.
		assertEquals(4, ((int[][]) GameDriver.get(g, "collection"))[0][1]);
		assertEquals(-1, g.slotIds[1]);
		assertEquals(0, g.catData[0][2]);
		assertNotSame(old, g.images[43]);
		assertFalse(g.images[43].bitmap.isRecycled());

		remodel();
		// Picking the old style again sets counters[14] back to 0 and returns item 4 to slot 1.
		tapYes(300, 250);
		assertTrue(d.until(3, 2, 100));
		assertEquals(0, g.counters[14]);
		assertEquals(4, g.slotIds[1]);
	}

	/** Taps an entry that acts on one tap and answers yes. */
	private void tapYes(int x, int y) {
		// Fails unless the confirm dialog opens within 15 frames; (215, 474) is its yes button.
		d.tap(x, y);
		d.frames(15);
		assertTrue(g.confirmDialogOpen);
		d.tap(215, 474);
		d.frames(20);
	}
}
