/*
 * Tests the yard after the tutorial by driving GameDriver through taps, drags, two-finger holds
 * and restarts. Reflection reads fields such as pendingCategory and advice. Tests that need time
 * to pass call later() and then restart, so the load step advances the yard, and some replace the
 * game's Random between proc 2 and the yard to make visits repeat. Restarts also confirm that
 * changes were saved. NekoServer is stopped after each test.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The yard: food, visiting cats, the fish box, mementos, advice, menu, quit, scroll, event days, event log. */
@RunWith(RobolectricTestRunner.class)
public class YardTest {
	GameDriver d = new GameDriver();

	@After
	public void stop() {
		nekoserver.NekoServer.stop();
	}

	/** A yard after the tutorial: food 0 in bowl 0, a ball, a cushion and a box on spots 1 to 3. */
	void readyYard() throws Exception {
		d.toYard();
		d.prepare(g -> {
			g.setFlag(10);
			// Bowls and spots 0 to 3 get items 0, 4, 5 and 13, and ownedCounts[98] = 2 stocks two
			// units of item 98, the food that the swipe test places.
			g.slotIds[0] = 0;
			g.slotIds[1] = 4;
			g.slotIds[2] = 5;
			g.slotIds[3] = 13;
			g.ownedCounts[98] = 2;
		});
	}

	String message() {
		return String.join("", (String[]) GameDriver.get(d.game(), "giftMessages"));
	}

	@Test
	public void putOutFoodBySwiping() throws Exception {
		readyYard();
		// (215, 860) opens bowl 0's food picker (state 20). The leftward drag pages to item 98,
		// and (215, 613) confirms: item 98 goes into bowl 0, the stock drops from 2 to 1, and the
		// yard returns to state 2.
		d.tap(215, 860);
		d.frames(10);
		assertEquals(20, d.state());
		d.drag(400, 300, 250, 300, 6);
		d.frames(10);
		assertEquals(98, GameDriver.get(d.game(), "pendingCategory"));
		d.tap(215, 613);
		d.frames(20);
		assertEquals(98, d.game().slotIds[0]);
		assertEquals(1, d.game().ownedCounts[98]);
		assertEquals(2, d.state());
	}

	@Test
	public void foodMistakes() throws Exception {
		readyYard();
		// a food with no stock: message, then the shop
		d.tap(215, 860);
		d.frames(10);
		// Two taps at (510, 294) select item 1, which has no stock. Confirming shows the shortage
		// message, and dismissing it opens the shop (proc 6) with bowl 0 unchanged.
		d.tap(510, 294);
		d.frames(5);
		d.tap(510, 294);
		d.frames(10);
		assertEquals(1, GameDriver.get(d.game(), "pendingCategory"));
		d.tap(215, 613);
		d.frames(5);
		assertTrue(message(), message().contains("所持数量不足"));
		d.tap(320, 480);
		assertTrue(d.until(6, 2, 100));
		assertEquals(0, d.game().slotIds[0]);
		// the marker over an empty bowl
		d.prepare(g -> g.slotIds[0] = -1);
		// (215, 809) is the marker over bowl 0; with the bowl empty it shows a message instead.
		d.tap(215, 809);
		d.frames(3);
		assertTrue(message(), message().contains("没有足够的银鱼"));
	}

	/** Time passes between sessions: cats come to the goods, stay, then go home leaving fish. */
	@Test
	public void catsVisitAndLeaveFish() throws Exception {
		readyYard();
		d.later(40);
		d.restart();
		d.until(2, -1, 300);
		// The seeded Random is set after proc 2 but before the yard, so the visit rolls made on
		// entering the yard repeat from run to run.
		d.game().random = new Random(1);
		d.until(3, 2, 400);
		d.frames(10);
		d.shot("yard_cats");
		Set<Integer> cats = new HashSet<>();
		// A cat counts as visiting when it is active and occupies a spot; at least two must be
		// visiting, and no presents may exist yet.
		for (int i = 0; i < 150; i++) if (d.game().active[i] && d.game().isOccupied(i)) cats.add(i);
		assertTrue("cats visiting: " + cats, cats.size() >= 2);
		assertEquals(0, d.game().presentCount);
		// After the longer gap the visitors have gone home. There must be at least one present per
		// visitor, and each present's last two columns (the amounts, as the fish-box test shows)
		// may not both be zero.
		d.later(180);
		d.restart();
		d.until(3, 2, 400);
		assertTrue(d.game().presentCount >= cats.size());
		for (int i = 0; i < d.game().presentCount; i++) assertTrue(d.game().presentHistory[i][2] + d.game().presentHistory[i][3] > 0);
	}

	@Test
	public void fishBoxCollectsOneAndAll() throws Exception {
		d.toYard();
		d.prepare(g -> {
			g.setFlag(10);
			// Rows end with the amounts added to counters[5] and counters[6]: 30 and 12 go to
			// counters[5], and 2 goes to counters[6].
			short[][] box = { { 0, 4, 30, 0 }, { 1, 5, 0, 2 }, { 2, 13, 12, 0 } };
			for (int i = 0; i < 3; i++) g.presentHistory[i] = box[i];
			g.presentCount = 3;
		});
		d.tap(60, 60);
		d.frames(10);
		// (464, 485) is the menu's fish-box entry, proc 7.
		d.tap(464, 485);
		assertTrue(d.until(7, 2, 60));
		d.shot("fishbox");
		d.tap(284, 291); // the newest entry is listed first
		d.frames(5);
		// Tapping the newest entry takes only its 12: 60 + 12 = 72.
		assertEquals(60 + 12, d.game().counters[5]);
		assertEquals(2, d.game().presentCount);
		// (320, 825) takes the rest, 30 more into counters[5] and 2 into counters[6]. The box
		// empties, sprite 1 is disabled, and the restart finds 102, so the result was saved.
		d.tap(320, 825);
		d.frames(5);
		assertEquals(60 + 12 + 30, d.game().counters[5]);
		assertEquals(2, d.game().counters[6]);
		assertEquals(0, d.game().presentCount);
		assertFalse(d.game().spriteManager.enabled[1]);
		d.restart();
		d.until(3, 2, 400);
		assertEquals(102, d.game().counters[5]);
	}

	@Test
	public void catBringsMemento() throws Exception {
		d.toYard();
		d.prepare(g -> {
			g.setFlag(10);
			g.counters[12] = 2; // cat 1
		});
		// The memento shows as state 51. A tap moves it to state 52, which sets flag 100 plus the
		// cat's sprite index and clears counters[12]; the restart checks that the flag was saved.
		assertTrue(d.until(3, 51, 300));
		d.frames(15);
		d.tap(320, 480);
		assertEquals(52, d.state());
		d.shot("memento");
		int type = d.game().catSpriteIndex[1];
		assertTrue(d.game().isFlagSet(100 + type));
		assertEquals(0, d.game().counters[12]);
		d.frames(15);
		d.tap(320, 480);
		assertTrue(d.until(3, 2, 10));
		d.restart();
		d.until(3, 2, 400);
		assertTrue(d.game().isFlagSet(100 + type));
	}

	@Test
	public void adviceStepsAndStartingFish() throws Exception {
		d.toYard();
		// After toYard advice is 10. Each centre tap sets flag 1, then flag 2, and moves advice to
		// 11, then to 0.
		assertEquals(10, GameDriver.get(d.game(), "advice"));
		d.tap(320, 480);
		d.frames(3);
		assertTrue(d.game().isFlagSet(1));
		assertEquals(11, GameDriver.get(d.game(), "advice"));
		d.tap(320, 480);
		d.frames(3);
		assertTrue(d.game().isFlagSet(2));
		assertEquals(0, GameDriver.get(d.game(), "advice"));
		// the end of the tutorial: advice 18 gives the starting fish, 19 ends it
		d.prepare(g -> {
			g.setFlag(10);
			g.setFlag(5);
		});
		assertEquals(18, GameDriver.get(d.game(), "advice"));
		d.tap(320, 480);
		d.frames(3);
		// Advice 18's tap sets counters[5] to 300 and counters[6] to 10. Advice 19's tap clears
		// flag 5, and the restart shows that the 300 was saved.
		assertEquals(300, d.game().counters[5]);
		assertEquals(10, d.game().counters[6]);
		d.tap(320, 480);
		d.frames(3);
		assertFalse(d.game().isFlagSet(5));
		d.restart();
		d.until(3, 2, 400);
		assertEquals(300, d.game().counters[5]);
	}

	@Test
	public void menuEntriesReachTheirScreens() throws Exception {
		d.toYard();
		d.prepare(g -> {
			g.setFlag(10);
			g.setFlag(20);
			g.setFlag(49);
			g.setFlag(50);
		});
		// Each row is the menu entry's x, its y, and the proc expected after the tap; back returns
		// to the yard each time.
		int[][] entries = { { 331, 353, 6 }, { 464, 353, 8 }, { 198, 485, 11 }, { 464, 485, 7 } };
		for (int[] e : entries) {
			d.tap(60, 60);
			d.frames(10);
			d.tap(e[0], e[1]);
			assertTrue("entry " + e[0] + "," + e[1], d.until(e[2], -1, 60));
			d.frames(10);
			d.back();
			assertTrue(d.until(3, 2, 60));
			d.frames(5);
		}
		// submenus: cats (notebook, albums, mementos) and other (help, support, remodel)
		int[][] sub = { { 198, 353, 264, 419, 4 }, { 198, 353, 397, 419, 5 }, { 198, 353, 264, 551, 13 },
				{ 464, 617, 264, 419, 10 }, { 464, 617, 397, 419, 14 }, { 464, 617, 264, 551, 15 } };
		for (int[] e : sub) {
			d.tap(60, 60);
			d.frames(10);
			d.tap(e[0], e[1]);
			d.frames(5);
			d.tap(e[2], e[3]);
			assertTrue("entry " + e[2] + "," + e[3], d.until(e[4], -1, 60));
			d.frames(10);
			d.tap(60, 60); // leave through the menu's yard entry
			d.frames(10);
			d.tap(331, 485);
			assertTrue(d.status(), d.until(3, 2, 60));
			d.frames(5);
		}
		// settings and share open as panels over the yard
		d.tap(60, 60);
		d.frames(10);
		d.tap(198, 617);
		d.frames(3);
		assertTrue((Boolean) GameDriver.get(d.game(), "settingsPanelOpen"));
		// (60, 60) also closes the settings panel.
		d.tap(60, 60);
		d.frames(3);
		assertFalse((Boolean) GameDriver.get(d.game(), "settingsPanelOpen"));
		d.frames(5);
		d.tap(60, 60);
		d.frames(10);
		d.tap(331, 617);
		d.frames(3);
		assertTrue((Boolean) GameDriver.get(d.game(), "sharePanelOpen"));
	}

	@Test
	public void quitAsksFirst() throws Exception {
		readyYard();
		// Back opens the quit dialog (state 5). (451, 474) cancels it to state 2, and (215, 474)
		// finishes the activity.
		d.back();
		d.frames(10);
		assertEquals(5, d.state());
		d.tap(451, 474);
		d.frames(3);
		assertEquals(2, d.state());
		assertFalse(d.activity.isFinishing());
		d.back();
		d.frames(10);
		d.tap(215, 474);
		d.frames(10);
		assertTrue(d.activity.isFinishing());
	}

	/** A forced step (no cat came) runs both food groups: bowl 7 feeds spots 8 to 13 too. */
	@Test
	public void forcedStepFillsTheSecondGroup() throws Exception {
		readyYard();
		GameScreen g = d.game();
		g.setFlag(20);
		g.setFlag(5); // the first cat always comes
		// Bowl 0 is emptied and food 0 goes into bowl 7, with item 4 at spot 8, so only the second
		// group can draw a cat. catData[0][0] = 8 shows that cat 0 took spot 8.
		g.slotIds[0] = -1;
		g.slotIds[7] = 0;
		g.slotIds[8] = 4;
		int visits = g.counters[11];
		// advanceTime is invoked with true for the forced step; the counter read as visits must
		// stay the same.
		d.call("advanceTime", true);
		assertEquals(8, g.catData[0][0]);
		assertTrue(g.isOccupied(0));
		assertEquals(visits, g.counters[11]);
	}

	@Test
	public void extendedYardScrolls() throws Exception {
		readyYard();
		// scrollX starts at 780, and with flag 20 set a rightward drag lowers it.
		assertEquals(780, d.game().scrollX);
		d.prepare(g -> g.setFlag(20));
		int before = d.game().scrollX;
		d.drag(200, 500, 500, 500, 10);
		d.frames(20);
		assertTrue(d.game().scrollX < before);
		// the bowl's button follows the view
		d.tap(1075 - 80 - d.game().scrollX, 860);
		d.frames(10);
		assertEquals(20, d.state());
	}

	@Test
	public void eventDayAndSeason() throws Exception {
		readyYard();
		// Pixel (10, 10) of image 43 on a normal day, kept so the event image can be shown to
		// differ.
		int normal = d.game().images[43].bitmap.getPixel(10, 10);
		Calendar now = Calendar.getInstance();
		d.restart();
		d.until(2, -1, 300);
		int[][] dates = (int[][]) GameDriver.get(d.game(), "eventDates");
		// eventDates is changed between the restart's proc 2 and the yard, so the load treats
		// today as event date 0. Calendar.MONTH counts from 0, hence the + 1.
		dates[0] = new int[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH) };
		d.until(3, 2, 400);
		assertTrue(d.game().isEventDay);
		int month = now.get(Calendar.MONTH) + 1;
		// isSeasonal is expected only in months 4 and 5.
		assertEquals(month == 4 || month == 5, d.game().isSeasonal);
		assertNotEquals(normal, d.game().images[43].bitmap.getPixel(10, 10));
	}

	@Test
	public void twoFingerHoldTogglesEventLog() throws Exception {
		readyYard();
		d.later(20);
		d.restart();
		d.until(3, 2, 400);
		// The two-finger hold of 45 toggles the log. Its first label must be the elapsed-time
		// entry produced by the later(20) gap, and a second hold hides the log again.
		d.hold2(200, 400, 400, 400, 45);
		assertTrue((Boolean) GameDriver.get(d.game(), "gaugeShown"));
		String[] log = (String[]) GameDriver.get(d.game(), "gaugeLabels");
		assertTrue(log[0], log[0].contains("分钟过去了"));
		d.shot("eventlog");
		d.hold2(200, 400, 400, 400, 45);
		assertFalse((Boolean) GameDriver.get(d.game(), "gaugeShown"));
	}
}
