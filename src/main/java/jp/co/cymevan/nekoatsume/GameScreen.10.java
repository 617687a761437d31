package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.Texture;
import jp.co.cymevan.widget.Viewport;

/**
 * Main game scene: draws the screens and dialogs and keeps their state.
 */
public class GameScreen extends Scene {

	public GActivity activity;
	public Canvas2 canvas;
	public Resources input;
	public int tick;
	public SpriteManager spriteManager;

	public int itemCount;

	public boolean[] slotActive = new boolean[30];
	public Texture[] backgroundImages;
	public int[] goodsVariants;
	public Texture[] itemImages;
	public boolean[] loaded = new boolean[30];
	public short[][] shortTable;
	public Texture[] images;
	public int[][][] goodsFrames;
	public int[] rowCounts;
	public int[] rowSizes;
	public int[] fieldX;
	public byte[] eventKinds;
	public byte[] eventFlags;
	public int[][] goodsTypes;
	public NekoSprite[] animators;
	public int[] counters;
	public int[] itemIds;
	public boolean inputPending;
	private int state;
	private Intent intent;
	private int fadeDuration;
	private int fadeFrames;
	private int fadeStart;
	private int delayFrames;
	private boolean fading;
	public ScreenFader fader;
	private String[] giftMessages;
	private float fadeAlpha;
	private int deltaGn;
	private int deltaSn;
	private int[] boxPos;

	private boolean boxHighlight;
	private boolean blocked;

	public int[] goodsPrices;
	public int[] roomFlags;
	public int[][] optionIds;
	public int[][] optionHeights;

	private int advice;
	private int pageIndex;
	private int pageCount2;
	int[] dialogIds;

	private int delayTimer;
	private String[] gaugeLabels;
	private Viewport gauge;
	private static final int[] gaugeRect = {40, 140, 520, 700, 570};
	public boolean loaded2;
	String[] labels2;
	public HttpRequest dialog2;
	boolean loaded3;
	boolean taskRunning;





	/** Draws the inquiry screen and its overlays. */
	private void drawInquiryScreen() {
		drawTiledBackground(264);
		canvas.drawImage(images[28], (float) (canvas.screenWidth - canvas.offsetX - 28), (float) (-canvas.offsetY + 28), 4);
		drawTiledBackground(50, 140, 540, 220);
		canvas.setFontSize(30);
		canvas.setColor(0, 0, 0);
		canvas.drawString("「内容」发送", 320f, 140 + 36, 1);
		canvas.setFontSize(26);
		canvas.setColor(20, 20, 180);
		canvas.drawString("详细内容进行确认", 320f, 214f, 1);

		drawTiledBackground(50, 370, 540, 260);
		canvas.setFontSize(30);
		canvas.setColor(0, 0, 0);
		canvas.drawString("意见・要求", 320f, 406f, 1);
		canvas.setFontSize(26);
		canvas.drawString("我们会认真的回复", 320f, 535f, 1);
		canvas.drawString("↓询问请先看以下说明↓", 320f, 569f, 1);

		drawTiledBackground(50, 640, 540, 200);
		canvas.drawString("お問い合わせ内容を", 320f, 670f, 1);
		canvas.drawString("官网查看Q&A进行确认", 320f, 700f, 1);

		spriteManager.draw(0);

		if (state >= 400 && state < 500) {
			canvas.drawImage(images[288], 320f, 230f, 1);
			canvas.setFontSize(30);
			canvas.setColor(0, 0, 0);

			// 标签列表
			int n1 = counters[18] - 1;
			// The newest entry appears in two steps: its label from state 401, then its icon from
			// 402. With counters[18] = 3, state 400 draws 2 of each, 401 draws 3 labels and 2
			// icons, and 402 draws 3 of each. labels2 must hold counters[18] entries.
			if (state >= 401) n1++;
			for (int i = 0; i < n1; i++) {
				canvas.drawString(labels2[i], 280f, 259 + i * 59, 0);
			}

			int n2 = counters[18] - 1;
			if (state >= 402) n2++;
			for (int i = 0; i < n2; i++) {
				canvas.drawImage(images[29], 174f, 258 + i * 59, 0);
			}

			if (counters[18] >= 5
					&& ((state >= 420 && state <= 422) || state == 403)) {
				canvas.setScale(fadeAlpha);
				canvas.drawImage(images[27], 320, 391, 19);
				canvas.setScale(1f);
			}
		}

		// 获得物品的消息框 (state 300, 310, 422)
		if (state == 300 || state == 310 || state == 422) {
			// The box grows by one row per shown line and is centred on 460, and y tracks the
			// first row. With both deltas positive and the can row shown, h = 200 + 60 + 80 = 340
			// and y = 438 - 30 - 40 = 368.
			int h = 140, y = 468;
			if (deltaSn > 0) { h = 200; y = 438; }
			if (deltaGn > 0) { h += 60; y -= 30; }
			if (dialogIds[0] == 1 && state == 422) { h += 80; y -= 40; }

			drawTiledBackground(80, 460 - h / 2, 480, h);

			if (deltaSn > 0) {
				canvas.drawImage(images[259], 234f, y - 26, 0);
				drawNumber(deltaSn, 374f, y + 20, 5);
				y += 60;
			}
			if (deltaGn > 0) {
				canvas.drawImage(images[260], 234f, y - 26, 0);
				drawNumber(deltaGn, 374f, y + 20, 4);
				y += 60;
			}
			if (dialogIds[0] == 1 && state == 422) {
				canvas.drawImage(itemImages[69], 220f, y - 26 - 4, 0);
				canvas.drawString("猫缶", 340f, y, 0);
				y += 80;
			}
			if (state == 422) {
				canvas.drawString("get！", 320f, y, 3);
			} else {
				canvas.drawString("入手了！", 320f, y, 3);
			}
		}

		// The wait indicator pulses in scale. It is hidden in state 200 unless dialog2 exists.
		if ((activity.isWaiting && state != 200) || dialog2 != null) {
			canvas.setScale(1f + input.wave(tick, 20) / 100.0f);
			canvas.drawImage(images[315], 320f, 482f, 19);
			canvas.setScale(1f);
		}
	}

	/**
	 * Counts down a pending process switch, or steps the running fade.
	 * @return true while a process switch is pending
	 */
	private boolean tickTransition() {
		boolean busy = false;
		// A fadeStart of -1 means no switch is pending. A pending switch takes priority, and the
		// fade does not advance until it has fired.
		if (fadeStart >= 0) {
			delayFrames--;
			if (delayFrames <= 0) {
				setNextGProc(fadeStart);
				fadeStart = -1;
			}
			busy = true;
		} else if (fading) {
			// Ceiling of 255 / fadeDuration, so the steps reach at least 255 over fadeDuration
			// frames. For example, 10 frames give (9 + 255) / 10 = 26 per frame, 260 in total.
			// fadeDuration must be nonzero whenever fading is set.
			fader.fade(0, 0, ((fadeDuration - 1) + 0xFF) / fadeDuration);
			fadeFrames--;
			if (fadeFrames <= 0) {
				fading = false;
			}
		}
		return busy;
	}

	private void postSceneSwitch() {
		if (activity.dialogHandler != null) {
			// The earlier task is removed first so that only the latest one stays queued.
			activity.dialogHandler.removeCallbacks(activity.pendingTask);
			activity.pendingTask = null;
		}
		loaded2 = true;
		activity.dialogHandler.post(activity.pendingTask = new AdviceTask(this));
	}

	private void loadAnimations() {
		onButtonPressed(0);
		input.loadArchive(0, "anm_sys_anime");
		input.loadArchive(1, "img_sys_anime");
		for (int i = 0; i < 3; i++) {
			// Animators that already exist are kept. The archives are released after their
			// textures have been taken.
			if (animators[i] == null) {
				animators[i] = new NekoSprite(input);
				animators[i].reset();
				animators[i].setAnimation(input.getEntry(0, i), 0);
				animators[i].textures[0] = input.getImage(1, i);
			}
		}
		input.releaseArchive(1);
		input.releaseArchive(0);
	}

	private void syncAnimFlags() {
		if (blocked) {
			// While blocked, a tap ends the block. Input stays off unless boxHighlight is set.
			if (input.isTapped()) blocked = false;
			input.inputEnabled = false;
			if (boxHighlight) input.inputEnabled = true;
		}
	}

	private void drawInputBox() {
		if (!blocked) return;
		canvas.drawImage(images[317], (float) boxPos[0], (float) boxPos[1], 0);
		canvas.setFontSize(30);
		canvas.setColorRgba(0, 0, 0, 255);
		for (int i = 0; i < 4; i++) {
			// Empty lines are skipped, so all four entries must be non-null.
			if (!giftMessages[i].equals("")) {
				canvas.drawString(giftMessages[i], (float) (boxPos[0] + 48), (float) (36 + boxPos[1] + i * 36), 0);
			}
		}
		canvas.drawImage(images[11], (float) (440 + boxPos[0]),
				(float) (input.wave(tick / 2, 8) + 130 + boxPos[1]), 0);
	}

	private void processPendingAdvice() {
		if (advice == 0) return;
		if (input.isTapped()) {
			// Advice is cleared before the switch so that setAdvice can open the next one. Case 17
			// writes it back, which keeps that advice open after the tap.
			int adv = advice;
			advice = 0;
			releaseSlotImages(16);
			switch (adv) {
			case 10:
				setFlag(1);
				setAdvice(11);
				break;
			case 11:
				setFlag(2);
				break;
			case 17:
				advice = 17;
				break;
			case 18:
				setAdvice(19);
				counters[5] = 300;
				counters[6] = 10;
				break;
			case 19:
				clearFlag(5);
				clearFlag(6);
				saveData();
				break;
			}
		}
		// This runs even on the frame whose tap closed the advice, so that tap never reaches the
		// screen underneath.
		input.inputEnabled = false;
	}

	private void drawMessageList() {
		if (advice == 0) return;
		drawTiledBackground(80, 480 - (roomFlags[advice] + 60) / 2, 480,
				roomFlags[advice] + 60);
		int y = 480 - (roomFlags[advice] + 60) / 2 + 30;
		// Each row ends at the first negative id, and at most 100 options are drawn.
		for (int i = 0; i < 100 && optionIds[advice][i] >= 0; i++) {
			// The id packs the advice number into the upper 16 bits and the option index into the
			// lower 16.
			drawItem(optionIds[advice][i] + 1, advice << 16 | i, 70f, y, 480);
			y += optionHeights[advice][i];
		}
	}

	private void initGauge() {
		gauge = new Viewport(input,
				gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3],
				gaugeRect[2], 1000, 0.95f);
		// Content height is 32 per label plus 150, and never less than the visible height of 700.
		// For example, 10 labels give 470, which becomes 700, while 20 labels give 790.
		int h = delayTimer * 32 + 150;
		h = h < gaugeRect[3] ? gaugeRect[3] : h;
		gauge.setBounds(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3],
				gaugeRect[2], h);
		gauge.setBarBounds(gaugeRect[4], gaugeRect[1], 60, gaugeRect[3]);
	}

	private void drawGaugePanel() {
		drawTiledBackground(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3]);
		canvas.setClip(gaugeRect[0], gaugeRect[1] + 13, gaugeRect[2], gaugeRect[3] - 28);
		for (int i = 0; i < delayTimer; i++) {
			canvas.drawString(gaugeLabels[i], (float) (gaugeRect[0] + 40), gaugeRect[1] + i * 34 - gauge.scrollY + 32.0f, 0);
		}
		canvas.resetClip();
		ScrollFrame.drawFrame(this,
				gauge.areaX + 20, gauge.areaY, gauge.areaHeight, gauge.contentHeight, gauge.barPosition);
	}

	private int countHitIcons() {
		int n = 0;
		for (int i = 0; i < 4; i++) {
			if (input.isPointerInRect(i, -canvas.offsetX, -canvas.offsetY, canvas.screenWidth, canvas.screenHeight)) {
				n++;
			}
		}
		return n;
	}

	private void postLoopTask() {
		if (activity.dismissTask != null) {
			activity.retryHandler.removeCallbacks(activity.dismissTask);
			activity.dismissTask = null;
		}
		activity.retryHandler.post(activity.dismissTask = new SwitchTaskA(this));
	}

	private void postTaskIfIdle() {
		// Nothing is posted while a task is already running.
		if (taskRunning) return;
		if (activity.dismissTask != null) {
			activity.retryHandler.removeCallbacks(activity.dismissTask);
			activity.dismissTask = null;
		}
		activity.retryHandler.post(activity.dismissTask = new SwitchTaskB(this));
	}


	/** Update page nav button states based on current pageIndex. */
	private void updateNavButtons() {
		// Button 1 is enabled except on the first page, and button 2 except on the last. With
		// pageCount2 of 1 or less, both are disabled.
		if (pageIndex != 0) {
			spriteManager.buttonEnabled[1] = true;
			spriteManager.buttonDisabled[1] = false;
		} else {
			spriteManager.buttonEnabled[1] = false;
			spriteManager.buttonDisabled[1] = true;
		}
		if (pageIndex < pageCount2 - 1) {
			spriteManager.buttonEnabled[2] = true;
			spriteManager.buttonDisabled[2] = false;
		} else {
			spriteManager.buttonEnabled[2] = false;
			spriteManager.buttonDisabled[2] = true;
		}
	}

	private void startInputActivity() {
		intent = new Intent(activity, InputEditText.class);
		intent.putExtra("GETSTRING", "");
		intent.putExtra("GETTITLESTRING", "请输入信息");
		intent.putExtra("GETHINTSTRING", "内容");
		intent.putExtra("GETSTEINGLIMIT", 32);
		// Both flags are set before launch, so the waiting indicator shows until the result
		// returns on request code 1.
		activity.isWaiting = true;
		inputPending = true;
		activity.startActivityForResult(intent, 1);
	}

	private void postReturnTask() {
		inputPending = true;
		activity.isWaiting = true;
		if (activity.pendingTask != null) {
			if (activity.dialogHandler != null) {
				activity.dialogHandler.removeCallbacks(activity.pendingTask);
			}
			activity.pendingTask = null;
		}
		activity.dialogHandler.post(activity.pendingTask = new ReturnTask(this));
	}


}
