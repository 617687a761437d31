/*
 * Keeps an alpha, a target and a per-frame step for each channel. fadeTo sets where a channel is
 * heading, update moves every channel once a frame, and draw paints one channel's cover. Channels
 * are independent, so one layer can fade while another stays dark.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.core.Canvas2;

/** Black screen covers on separate channels, each moving its alpha toward a target every frame. */
public class ScreenFader {
	private final GameScreen game;
	private final int[] alpha, target, speed;

	public ScreenFader(GameScreen game, int channels) {
		this.game = game;
		alpha = new int[channels];
		target = new int[channels];
		speed = new int[channels];
	}

	/** Heads channel ch for targetAlpha at speed per frame; speed 0 sets it at once. */
	public void fadeTo(int ch, int targetAlpha, int speed) {
		target[ch] = targetAlpha;
		this.speed[ch] = speed;
		if (speed <= 0)
			alpha[ch] = targetAlpha;
	}

	public void update() {
		// Each step moves by speed but stops at the target. With alpha 200, target 0 and speed 30
		// the values run 170, 140, 110, 80, 50, 20, 0 and then stay at 0.
		for (int ch = 0; ch < alpha.length; ch++)
			alpha[ch] = alpha[ch] < target[ch] ? Math.min(target[ch], alpha[ch] + speed[ch])
					: Math.max(target[ch], alpha[ch] - speed[ch]);
	}

	/** Covers the screen with black at the channel's alpha. */
	public void draw(int ch) {
		if (alpha[ch] <= 0)
			return;
		Canvas2 canvas = game.canvas;
		canvas.setColor(0, 0, 0, alpha[ch]);
		canvas.fillScreen();
		// Alpha goes back to opaque so that later drawing is not faded by the cover.
		canvas.setAlpha(255);
	}
}
