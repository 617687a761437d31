/*
 * Drives the game under Robolectric through GameDriver to check the first launch, the quit prompt
 * and the save round trip. Each test builds and starts a driver, steps frames until a target proc
 * and state is reached, taps virtual-screen points, and inspects GameScreen fields. The save test
 * fills the game state with seeded random values and copies them. It then saves, zeroes every live
 * array, loads, and compares the loaded state with the copies. @After stops NekoServer after every
 * test.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start: logo, title, new save, yard; a second start loads the save; the save writer and reader agree. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Set by each test; start() returns the driver itself, so the field holds the started one.
	 */
	GameDriver d;

	@After
	public void stop() {
		// Runs after every test, pass or fail, so a failed test still stops the server before the
		// next one begins.
		nekoserver.NekoServer.stop();
	}

	@Test
	public void freshStartCreatesSaveAndSecondStartLoadsIt() throws Exception {
		d = new GameDriver().start();
		assertTrue(d.until(1, -1, 20));
		// The second wait allows up to 300 frames for proc 2 in state 50, the prompt that appears
		// only when there is no save.
		assertTrue("no-save prompt", d.until(2, 50, 300));
		d.frames(10);
		// (215, 613) is the prompt's left button; it leads to proc 3 state 2, the yard, and the
		// save file must exist afterwards.
		d.tap(215, 613);
		assertTrue(d.until(3, 2, 200));
		assertTrue(d.activity.getFileStreamPath("savedata_system").exists());
		// A new save starts with 60 in counters[5]; after the restart the same 60 is checked
		// again, showing it came from the file.
		assertEquals(60, d.game().counters[5]);
		assertEquals(5, d.game().counters[0]);

		d.restart();
		// Steps one frame at a time, so that the no-save prompt is caught even if it appears for a
		// single frame before the yard.
		for (int i = 0; i < 300 && d.game().curProc != 3; i++) {
			d.frames(1);
			assertFalse("no prompt on a second start", d.game().curProc == 2 && d.state() == 50);
		}
		assertEquals(3, d.game().curProc);
		assertEquals(60, d.game().counters[5]);
	}

	@Test
	public void quitPromptEndsOrReturns() throws Exception {
		d = new GameDriver().start();
		assertTrue(d.until(2, 50, 300));
		d.frames(10);
		// (450, 613) is the right button and moves the prompt to state 51. In state 51 the same
		// button returns to 50, and right followed by left finishes the activity.
		d.tap(450, 613);
		assertEquals(51, d.state());
		d.frames(10);
		d.tap(450, 613);
		assertTrue(d.until(2, 50, 20));
		d.frames(10);
		d.tap(450, 613);
		d.frames(10);
		d.tap(215, 613);
		d.frames(10);
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void saveWriterAndReaderAgree() throws Exception {
		d = new GameDriver().start();
		assertTrue(d.until(2, 50, 300));
		GameScreen g = d.game();
		Random r = new Random(7);
		g.counters[0] = 5;
		// Counters 7, 8 and 10 are not filled. After saveGame, the expected values are taken from
		// counters[7] as saveGame left it and from presentCount (42) and scrollX (123), which
		// those two counters mirror.
		for (int i = 0; i < 19; i++) if (i != 7 && i != 8 && i != 10) g.counters[i] = r.nextInt(100000);
		g.setFlag(10);
		g.setFlag(20);
		g.setFlag(999);
		for (int i = 0; i < 300; i++) g.ownedCounts[i] = (byte) r.nextInt(100);
		// Values run from -1 to 198, so -1 (the empty-bowl value) goes through the save as well.
		for (int i = 0; i < 30; i++) g.slotIds[i] = r.nextInt(200) - 1;
		for (int i = 0; i < 150; i++) {
			// Shorts from -30000 to 29999, so negative values are written and read too.
			for (int j = 0; j < 9; j++) g.catData[i][j] = (short) (r.nextInt(60000) - 30000);
			g.visitCounts[i] = r.nextInt(9999);
			g.catAges[i] = r.nextInt(128);
			g.catSeenFlags[i] = r.nextInt(3);
			for (int j = 0; j < 200; j++) g.catFlags[i][j] = r.nextInt(100);
			g.catLabels[i] = "猫" + i;
			g.coverPhotos[i] = r.nextInt(19);
			g.albumBits[i][0] = r.nextInt(128);
			// The unsigned shift keeps every time non-negative.
			g.catTimes[i] = r.nextLong() >>> 1;
		}
		// A value of 3, outside the 0 to 2 drawn above, is planted to check how a stored 3 loads.
		g.catSeenFlags[5] = 3;
		for (int i = 0; i < 100; i++) for (int j = 0; j < 4; j++) g.presentHistory[i][j] = (short) r.nextInt(30000);
		// collection is reached through GameDriver.get rather than a field access. Each row gets
		// 30 values from -1 to 298.
		int[][] collection = (int[][]) GameDriver.get(g, "collection");
		for (int[] row : collection) for (int j = 0; j < 30; j++) row[j] = r.nextInt(300) - 1;
		setField(g, "lastAikotoba", "今日の言葉");
		for (int i = 0; i < 5; i++) g.acceptedWords[i] = "w" + i;
		g.presentCount = 42;
		g.scrollX = 123;

		// Copies are taken before saveGame, so zeroing the live arrays below cannot change the
		// expected values. deep() clones every row of the 2-D arrays.
		int[] counters = g.counters.clone();
		int[] flags = g.flagBits.clone();
		byte[] owned = g.ownedCounts.clone();
		int[] slots = g.slotIds.clone();
		short[][] catData = deep(g.catData);
		short[][] sub = deep(g.presentHistory);
		int[] ids2 = g.visitCounts.clone(), ages = g.catAges.clone(), ages2 = g.catSeenFlags.clone(), cached = g.coverPhotos.clone();
		int[][] catFlags = deep(g.catFlags), coll = deep(collection);
		String[] labels = g.catLabels.clone(), acceptedWords = g.acceptedWords.clone();
		long[] times = g.catTimes.clone();
		// Only column 0 of albumBits is filled and compared.
		int[] album0 = new int[150];
		for (int i = 0; i < 150; i++) album0[i] = g.albumBits[i][0];

		g.saveGame(true);
		counters[7] = g.counters[7];
		counters[8] = 42;
		counters[10] = 123;
		// Every saved array is zeroed, so a passing compare proves that the values came from
		// loadSaveData and not from memory.
		for (int[] a : new int[][] { g.counters, g.flagBits, g.slotIds, g.visitCounts, g.catAges, g.catSeenFlags, g.coverPhotos }) Arrays.fill(a, 0);
		Arrays.fill(g.ownedCounts, (byte) 0);
		for (short[] a : g.catData) Arrays.fill(a, (short) 0);
		for (short[] a : g.presentHistory) Arrays.fill(a, (short) 0);
		for (int[] a : g.catFlags) Arrays.fill(a, 0);
		for (int[] a : collection) Arrays.fill(a, 0);
		for (int[] a : g.albumBits) Arrays.fill(a, 0);
		Arrays.fill(g.catLabels, null);
		Arrays.fill(g.acceptedWords, null);
		Arrays.fill(g.catTimes, 0);
		setField(g, "lastAikotoba", null);
		g.presentCount = 0;

		assertTrue(g.loadSaveData(false));
		assertArrayEquals(counters, g.counters);
		// words 40-49 share their bytes with the stored word (lastAikotoba) in this layout
		assertArrayEquals(Arrays.copyOf(flags, 40), Arrays.copyOf(g.flagBits, 40));
		assertArrayEquals(owned, g.ownedCounts);
		assertArrayEquals(slots, g.slotIds);
		assertArrayEquals(catData, g.catData);
		assertArrayEquals(sub, g.presentHistory);
		assertArrayEquals(ids2, g.visitCounts);
		assertArrayEquals(ages, g.catAges);
		ages2[5] = 7; // a stored 3 is read back as 7
		assertArrayEquals(ages2, g.catSeenFlags);
		assertArrayEquals(cached, g.coverPhotos);
		assertArrayEquals(catFlags, g.catFlags);
		assertArrayEquals(coll, collection);
		assertArrayEquals(labels, g.catLabels);
		assertArrayEquals(acceptedWords, g.acceptedWords);
		assertArrayEquals(times, g.catTimes);
		for (int i = 0; i < 150; i++) assertEquals(album0[i], g.albumBits[i][0]);
		assertEquals("今日の言葉", GameDriver.get(g, "lastAikotoba"));
		assertEquals(42, g.presentCount);
		assertEquals(123, g.scrollX);
	}

	/**
	 * getDeclaredField looks only at o's own class, not its superclasses, so the field must be
	 * declared on GameScreen itself.
	 */
	static void setField(Object o, String name, Object v) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}

	/**
	 * Clones every row, so the copy shares no row arrays with the original; a null row would throw
	 * NullPointerException.
	 */
	static short[][] deep(short[][] a) {
		short[][] c = new short[a.length][];
		for (int i = 0; i < a.length; i++) c[i] = a[i].clone();
		return c;
	}

	static int[][] deep(int[][] a) {
		int[][] c = new int[a.length][];
		for (int i = 0; i < a.length; i++) c[i] = a[i].clone();
		return c;
	}
}
