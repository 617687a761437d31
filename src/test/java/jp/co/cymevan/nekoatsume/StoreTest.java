/*
 * Tests the shop's gold view, the legal web page and the ad paths by tapping through GameDriver
 * and waiting for procs and states. Dialog text is read from GameScreen.giftMessages by
 * reflection. BillingHelper.grantNextPurchase and its static owned set decide what a purchase or a
 * purchase query returns. network(false) makes loads fail, which sends the ad button to the flyer
 * instead. NekoServer is stopped after each test.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Set;

import jp.co.cymevan.nekoatsume.billing.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Store, legal page and ads: gold-fish purchase, the legal web page, watch an ad, banner, flyer. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * JUnit creates a new instance for every test method, so each test has its own driver.
	 */
	GameDriver d = new GameDriver();

	@After
	public void stop() {
		nekoserver.NekoServer.stop();
	}

	String message() {
		// The dialog text is an array of lines; it is joined without separators so one string can
		// be compared.
		return String.join("", (String[]) GameDriver.get(d.game(), "giftMessages"));
	}

	/** After the tutorial: the yard, then menu, shop, and the gold-fish view (proc 6, state 101). */
	void toGoldView() throws Exception {
		d.toYard();
		d.prepare(g -> g.setFlag(10));
		// (60, 60) opens the menu, (331, 353) is the shop entry (proc 6 state 2), and (198, 61) is
		// the gold tab (state 101).
		d.tap(60, 60);
		d.frames(10);
		d.tap(331, 353);
		assertTrue(d.until(6, 2, 100));
		d.frames(5);
		d.tap(198, 61);
		assertTrue(d.until(6, 101, 100));
	}

	@Test
	public void goldPurchaseUnpaidGrantedAndOwned() throws Exception {
		toGoldView();
		// Prices are compared as display strings, with the currency sign included.
		assertEquals("¥120", d.game().itemTable.prices[0]);
		assertEquals("¥480", d.game().itemTable.prices[3]);
		d.shot("store_gold");
		int gold = d.game().counters[6];
		// With no purchase granted, this product's tap ends in the message dialog (state 129) and
		// leaves counters[6], the gold, unchanged.
		d.tap(169, 263);
		assertTrue(d.until(6, 129, 200));
		assertEquals("已购入。", message());
		assertEquals(gold, d.game().counters[6]);
		// (320, 480) dismisses the message and returns to the gold view, state 101.
		d.tap(320, 480);
		assertTrue(d.until(6, 101, 20));

		// Makes the next purchase of nekoatsume_2 succeed. The tap at (471, 263) adds 120 gold,
		// and owned stays empty because the purchase is consumed.
		BillingHelper.grantNextPurchase("nekoatsume_2");
		d.tap(471, 263);
		d.frames(100);
		assertEquals(101, d.state());
		assertEquals("120金已购入！", message());
		assertEquals(gold + 120, d.game().counters[6]);
		d.frames(5);
		assertTrue(owned().isEmpty());
		d.tap(320, 480);
		d.frames(5);

		// A product left owned (paid, never consumed) is rewarded by the next query, and consumed.
		owned().add("nekoatsume_3");
		// Two rounds: the first query rewards nekoatsume_3 with 200 (gold + 120 + 200 = gold +
		// 320) and consumes it. The second round finds owned empty and adds nothing, so the reward
		// is given only once.
		for (int i = 0; i < 2; i++) {
			d.tap(60, 60);
			assertTrue(d.until(6, 2, 100));
			d.frames(5);
			d.tap(198, 61);
			assertTrue(d.until(6, 101, 100));
			assertEquals(gold + 320, d.game().counters[6]);
			assertTrue(owned().isEmpty());
		}
	}

	@Test
	public void legalPageShowsClosesAndReportsFailures() throws Exception {
		toGoldView();
		// (333, 788) opens the legal page. The page is shown in a later frame, not on the tap, so
		// the loop steps until pageShown.
		d.tap(333, 788);
		InfoPageLoader page = d.activity.infoPage;
		for (int i = 0; i < 200 && !page.pageShown; i++) d.frames(1);
		assertTrue(page.pageShown);
		// The WebView must have loaded page.url, and the page's container must have replaced the
		// game as the content view.
		assertEquals(page.url, shadowOf(page.webView).getLastLoadedUrl());
		assertSame(page.container, content());
		d.shot("store_legal");
		// (25, 20) closes the page, puts the game view back, and stays in state 101.
		d.tap(25, 20);
		d.frames(5);
		assertSame(d.game(), content());
		assertEquals(101, d.state());

		// No network: the check fails at once.
		d.network(false);
		d.tap(333, 788);
		assertTrue(d.until(6, 129, 10));
		assertEquals("通信失败请确认网络情况", message());
		d.tap(320, 480);
		assertTrue(d.until(6, 101, 10));

		// The page answers 404: unreachable.
		d.network(true);
		// The failure here comes from a server response, so up to 200 frames are allowed, whereas
		// offline fails within 10. The page never shows and the game stays the content view.
		page.url = "http://www.studio.example/info/none.html";
		d.tap(333, 788);
		assertTrue(d.until(6, 129, 200));
		assertEquals("通信失败请确认网络情况", message());
		assertFalse(page.pageShown);
		assertSame(d.game(), content());
	}

	/** The yard after the tutorial, with the menu open and the flyer button (29, action 43) in it. */
	void menuWithFlyerButton() throws Exception {
		d.toYard();
		d.prepare(g -> g.setFlag(10));
		assertTrue(d.game().closing);
		// Replaces the game's Random so that only the first nextInt(8) returns 0, which puts the
		// flyer button into the opened menu. Every later call and every other bound uses normal
		// random values.
		d.game().random = new Random() {
			boolean first = true;

			@Override
			public int nextInt(int bound) {
				if (bound == 8 && first) {
					first = false;
					return 0;
				}
				return super.nextInt(bound);
			}
		};
		d.tap(60, 60);
		d.frames(10);
		// State 10 is the open menu.
		assertEquals(10, d.state());
		assertFalse(d.game().spriteManager.hidden[29]);
		assertEquals(43, d.game().spriteManager.actions[29]);
	}

	@Test
	public void watchAnAdNoThenYes() throws Exception {
		menuWithFlyerButton();
		d.shot("store_flyer_button");
		// (486, 231) is the flyer button; it holds the game and opens a confirm dialog.
		d.tap(486, 231);
		d.frames(10);
		assertTrue(d.game().hold);
		assertTrue(d.game().confirmDialogOpen);
		d.shot("store_ad_prompt");
		// (451, 613) declines, which clears hold and leaves the menu in state 10. (215, 613), used
		// next, accepts.
		d.tap(451, 613);
		d.frames(5);
		assertFalse(d.game().hold);
		assertEquals(10, d.state());

		d.tap(486, 231);
		d.frames(10);
		d.tap(215, 613);
		d.frames(5);
		assertTrue(d.game().awaitingResponse);
		// The interstitial posts opened and then closed on the main looper, and stepping frames
		// lets both run; only then is hold cleared and adClosed set.
		for (int i = 0; i < 200 && d.game().hold; i++) d.frames(1);
		assertFalse(d.game().hold);
		assertFalse(d.game().awaitingResponse);
		assertTrue(d.activity.adClosed);
		assertEquals(10, d.state());
	}

	@Test
	public void flyerWhenNoAdLoadsOpensStoreAndClosesOnBack() throws Exception {
		menuWithFlyerButton();
		// Offline, the interstitial never loads, so accepting the ad shows the flyer, seen as
		// confirmingQuit turning true.
		d.network(false);
		for (int round = 0; round < 2; round++) {
			d.tap(486, 231);
			d.frames(10);
			d.tap(215, 613);
			boolean shown = false;
			for (int i = 0; i < 250 && !shown; i++) {
				d.frames(1);
				shown = (Boolean) GameDriver.get(d.game(), "confirmingQuit");
			}
			assertTrue(shown);
			assertFalse(d.game().hold);
			// Round 0 taps the flyer, which must send a Play Store details intent. Round 1 presses
			// back, which closes the flyer with no intent. Both rounds end in the menu, state 10.
			if (round == 0) {
				d.shot("store_flyer");
				d.tap(320, 480);
				assertTrue(d.intents.toString().contains("play.google.com/store/apps/details"));
			} else {
				d.intents.clear();
				d.back();
				assertTrue(d.intents.isEmpty());
			}
			assertFalse((Boolean) GameDriver.get(d.game(), "confirmingQuit"));
			assertEquals(10, d.state());
		}
	}

	@Test
	public void bannerShownByPanelAndPausedWithActivity() throws Exception {
		d.toYard();
		d.prepare(g -> g.setFlag(10));
		// The banner container stays hidden until the menu's (331, 617) entry is used.
		assertEquals(View.GONE, d.activity.adContainer.getVisibility());
		d.tap(60, 60);
		d.frames(10);
		d.tap(331, 617);
		d.frames(10);
		assertEquals(View.VISIBLE, d.activity.adContainer.getVisibility());
		TextView banner = (TextView) d.activity.adContainer.getChildAt(0);
		assertEquals("AD", banner.getText().toString());
		d.shot("store_banner");
		// Pausing the activity blanks the AdView's text and pauses the game; resuming restores
		// both.
		d.controller.pause();
		assertEquals("", banner.getText().toString());
		assertTrue(d.game().paused);
		d.controller.resume();
		assertEquals("AD", banner.getText().toString());
		assertFalse(d.game().paused);
	}

	View content() {
		// The first child of the content frame is the view the activity currently shows: either
		// the game or the legal page's container.
		return ((ViewGroup) d.activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	static Set<String> owned() throws Exception {
		// owned is static, so it is read with a null receiver. The returned set is the live one,
		// so adding to it changes what the next purchase query sees.
		Field f = BillingHelper.class.getDeclaredField("owned");
		f.setAccessible(true);
		return (Set<String>) f.get(null);
	}
}
