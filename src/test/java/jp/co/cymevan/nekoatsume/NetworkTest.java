/*
 * Runs the game's network features against NekoServer, which GameDriver.start launches, and checks
 * both private game fields and what the server recorded. The share panel and the support screen
 * (proc 14) are reached by fixed tap paths. password and inquiry text go in through
 * GameDriver.type, after which frames run until the game's message shows. message reads the
 * blocked flag together with giftMessages, so an empty string means no message is open.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nekoserver.NekoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network jobs against the server stand-in: today's word, share panel, password, inquiry, mail and FAQ. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	GameDriver d = new GameDriver();

	@After
	public void stop() {
		NekoServer.stop();
	}

	/** A yard past the tutorial, so every menu entry is open. */
	void yard(java.util.function.Consumer<GameScreen> change) throws Exception {
		d.toYard();
		d.prepare(g -> {
			g.setFlag(10);
			change.accept(g);
		});
	}

	/** Menu, OTHER, then the support entry of the submenu: proc 14. */
	void support() {
		d.tap(60, 60);
		d.frames(10);
		d.tap(464, 617);
		d.frames(10);
		d.tap(397, 419);
		assertTrue(d.until(14, 2, 100));
	}

	/** Menu, then the share panel. */
	void sharePanel() {
		d.tap(60, 60);
		d.frames(10);
		d.tap(331, 617);
		d.frames(40);
	}

	Object field(String name) {
		return GameDriver.get(d.game(), name);
	}

	/** The open system message, or "" when none is open. */
	String message() {
		// The giftMessages lines are joined without separators before the contains checks.
		return (Boolean) field("blocked") ? String.join("", (String[]) field("giftMessages")) : "";
	}

	/** Enters a password and runs until the answer's message shows (or the screen is back at state 2). */
	String password(String word) {
		// (320, 294) opens the password input that type then answers.
		d.tap(320, 294);
		d.frames(5);
		d.type(word);
		// Stops at the first message, at state 2 (where an empty entry returns without a message),
		// or after 200 frames.
		for (int i = 0; i < 200 && message().isEmpty() && d.state() != 2; i++) d.frames(1);
		return message();
	}

	/** Taps until the password screen is back at state 2. */
	void tapBack() {
		// Up to ten taps with 50 frames each, because some answers take more than one tap to
		// close, such as the five-word reward.
		for (int i = 0; i < 10 && d.state() != 2; i++) {
			d.tap(320, 900);
			d.frames(50);
		}
		assertEquals(2, d.state());
	}

	<T extends View> List<T> views(Class<T> type) {
		List<T> out = new ArrayList<>();
		collect(d.activity.getWindow().getDecorView(), type, out);
		return out;
	}

	/**
	 * Depth-first with the parent before its children, so the list follows view-tree order.
	 */
	static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
	}

	void cancelForm() {
		// Clicks every button with this text.
		for (Button b : views(Button.class)) if (b.getText().toString().equals("取消")) b.performClick();
	}

	@Test
	public void sharePanelWordAppsReviewTweet() throws Exception {
		yard(g -> {});
		sharePanel();
		d.shot("net_share");
		String[] w = NekoServer.todaysWord();
		assertTrue((Boolean) field("sharePanelOpen"));
		assertEquals(w[0], field("aikotobaWord"));
		assertEquals(w[2], field("aikotobaHint"));
		// The ad container is visible while the panel is open.
		assertEquals(View.VISIBLE, d.activity.adContainer.getVisibility());
		AdvAppManager apps = (AdvAppManager) field("advAppManager");
		for (int i = 0; i < 3; i++) assertNotNull(apps.icons[i]);
		// No tweet app here: the tweet button is the one disabled.
		assertFalse(d.game().spriteManager.enabled[2]);
		// Of these three taps only two start an activity, in the order asserted below.
		d.tap(430, 409);
		d.tap(210, 409);
		d.tap(475, 590);
		assertEquals(2, d.intents.size());
		assertEquals("market://details?id=com.example.game", d.intents.get(0));
		assertEquals("market://details?id=example.kingyo", d.intents.get(1));
		d.tap(60, 60);
		d.frames(5);
		assertFalse((Boolean) field("sharePanelOpen"));
		// On a device without a store the review button does nothing.
		shadowOf(d.activity.getApplication()).checkActivities(true);
		sharePanel();
		d.tap(210, 409);
		d.frames(5);
		assertEquals(2, d.intents.size());
		d.tap(60, 60);
		d.frames(5);
		shadowOf(d.activity.getApplication()).checkActivities(false);

		// With the tweet app the tweet button opens it; the balloon leads to the password screen.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.twitter.android";
		// installPackage makes the package visible to the package manager; it is installed before
		// the panel opens again.
		shadowOf(d.activity.getPackageManager()).installPackage(pi);
		d.intents.clear();
		d.frames(10);
		sharePanel();
		d.tap(430, 409);
		assertEquals(1, d.intents.size());
		assertTrue(d.intents.get(0).startsWith("twitter://post?message="));
		d.tap(320, 200);
		assertTrue(d.until(14, 2, 60));
	}

	@Test
	public void todaysWordOnceAndFiveWordReward() throws Exception {
		yard(g -> {
			// Four words are already accepted, so today's word is the fifth.
			g.counters[18] = 4;
			for (int i = 0; i < 4; i++) g.acceptedWords[i] = "W" + i;
		});
		support();
		String[] w = NekoServer.todaysWord();
		int silver = d.game().counters[5], gold = d.game().counters[6], cans = d.game().ownedCounts[1];
		assertTrue(password(w[0]).contains("认证成功"));
		// w[3] and w[4] are the silver and gold added for today's word.
		assertEquals(silver + Integer.parseInt(w[3]), d.game().counters[5]);
		assertEquals(gold + Integer.parseInt(w[4]), d.game().counters[6]);
		assertEquals(5, d.game().counters[18]);
		assertEquals(w[0], d.game().acceptedWords[4]);
		// The fifth word also adds one to ownedCounts[1].
		assertEquals(cans + 1, d.game().ownedCounts[1]);
		d.tap(320, 900);
		d.frames(120);
		d.shot("net_five");
		tapBack();
		// The word is kept in the save, and its bytes are not read back as flag words.
		d.restart();
		assertTrue(d.until(3, 2, 400));
		assertEquals(0, d.game().flagBits[40]);
		support();
		// The second try is refused and silver stays where the first try left it.
		assertTrue(password(w[0]).contains("已经领取过了"));
		assertEquals(silver + Integer.parseInt(w[3]), d.game().counters[5]);
		tapBack();
	}

	@Test
	public void passwordCodesAndMistakes() throws Exception {
		yard(g -> {});
		support();
		int silver = d.game().counters[5], gold = d.game().counters[6];
		assertTrue(password("CATYARD").contains("认证成功"));
		d.shot("net_code");
		assertEquals(silver + 100, d.game().counters[5]);
		// This code gives 100 silver and sets flag 501.
		assertTrue(d.game().isFlagSet(501));
		tapBack();
		// Offline, the message closes straight back to the menu (not to the last reward).
		d.network(false);
		assertTrue(password("CATYARD").contains("网络未连接"));
		d.shot("net_offline");
		d.tap(320, 900);
		assertEquals(2, d.state());
		d.network(true);
		// Back online, the same code is refused as already used.
		assertTrue(password("CATYARD").contains("使用过了"));
		tapBack();
		// This code gives 10 gold.
		assertTrue(password("ONCE-C3D4").contains("认证成功"));
		assertEquals(gold + 10, d.game().counters[6]);
		tapBack();
		// A one-time code is refused once the server has seen it used.
		assertTrue(password("ONCE-C3D4").contains("使用过了"));
		assertEquals(gold + 10, d.game().counters[6]);
		tapBack();
		assertTrue(password("WRONGWORD").contains("认证失败"));
		tapBack();
		// An empty entry shows no message and changes nothing.
		assertEquals("", password(""));
		assertEquals(silver + 100, d.game().counters[5]);
	}

	@Test
	public void inquiryFormSendsAndCancels() throws Exception {
		yard(g -> {});
		support();
		// Lines already in the inquiry file, so the new line can be found by index and the count
		// checked at the end.
		long before = NekoServer.INQUIRIES.exists() ? Files.readAllLines(NekoServer.INQUIRIES.toPath()).size() : 0;
		d.tap(320, 491);
		d.frames(2);
		EditText[] fields = views(EditText.class).toArray(new EditText[0]);
		assertEquals(2, fields.length);
		// The name field is limited to 8 characters and the message field to 400.
		assertEquals(8, ((InputFilter.LengthFilter) fields[0].getFilters()[0]).getMax());
		assertEquals(400, ((InputFilter.LengthFilter) fields[1].getFilters()[0]).getMax());
		fields[1].setText("Hello");
		// countLabel follows the message length as it is typed.
		assertEquals("5/400  ", d.activity.countLabel.getText().toString());
		d.shot("net_form");
		// GameDriver.type splits name and message at '|'.
		d.type("Ta&maTamaTama|Hello cats & dogs?");
		for (int i = 0; i < 200 && message().isEmpty(); i++) d.frames(1);
		assertTrue(message().contains("送信结束"));
		String last = Files.readAllLines(NekoServer.INQUIRIES.toPath()).get((int) before);
		// The stored name is cut to 8 characters, and the '&', '?' and spaces in the text are
		// replaced, as the expected line shows.
		assertTrue(last, last.endsWith("\tTa＆maTam\tHello_cats_＆_dogs？"));
		tapBack();
		// Cancel, and a send with an empty message, go back without sending.
		d.tap(320, 491);
		d.frames(2);
		cancelForm();
		d.frames(10);
		assertEquals(2, d.state());
		d.tap(320, 491);
		d.frames(2);
		d.type("Tama|");
		d.frames(10);
		assertEquals(2, d.state());
		// Neither the cancel nor the empty-message send added a line.
		assertEquals(before + 1, Files.readAllLines(NekoServer.INQUIRIES.toPath()).size());
	}

	@Test
	public void mailAndFaq() throws Exception {
		yard(g -> {});
		support();
		// (487, 73) opens the mail entry, and the tap at (320, 480) starts exactly one SENDTO
		// intent.
		d.tap(487, 73);
		d.frames(20);
		d.shot("net_mail");
		d.tap(320, 480);
		d.frames(5);
		assertTrue(d.intents.toString(), d.intents.size() == 1
				&& d.intents.get(0).startsWith("mailto:support@studio.example#Intent;action=android.intent.action.SENDTO;"));
		// (215, 613) is tapped after this entry, and only then does the second intent appear.
		d.tap(320, 772);
		d.frames(10);
		d.tap(215, 613);
		d.frames(5);
		assertTrue(d.intents.toString(), d.intents.size() == 2
				&& d.intents.get(1).equals("http://www.studio.example/games/faq/index.html"));
	}
}
