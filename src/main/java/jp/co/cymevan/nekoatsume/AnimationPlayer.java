/*
 * A text window on the game canvas whose text advances on a tap, or every seventh frame while a
 * touch is held. Its colors come from the game palette with alpha forced opaque, and each new
 * message restarts scrolling.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.widget.TextWindow;

public class AnimationPlayer extends TextWindow {
	private GameScreen screen;
	
	public int selectedIndex;
	public int scrollOffset;

	private int holdFrames;

	AnimationPlayer(GameScreen game) {
		super(game.canvas, game.sound, 3, 240, 482, 480,
				40);
		screen = game;
		lineOffset = 0;
		lineHeight = 2*12;
		selectedIndex = -1;
		for (int i=0; i<game.colorPalette.length; i++) {
			setColor(i, 0xff000000 | game.colorPalette[i]);
		}
		scrollOffset = 0;
	}

	public void updateFrame(int m, GameScreen game) {
		boolean ready = true;
		// Example: a held touch gives ready=false on frames 1–6 and true on frame 7, when
		// holdFrames resets, so the pattern repeats.
		if (!game.input.isPushed()) {
			if (game.input.isTouching()) {
				holdFrames++;
				if (holdFrames < 7) {
					ready = false;
				} else {
					holdFrames = 0;
				}
			} else {
				ready = false;
				if (holdFrames != 0) {
					holdFrames = 0;
				}
			}
		}
		update(m, ready);
	}
	@Override
	public void setMessage(String s, String t) {
		scrollOffset = 0;
		super.setMessage(s, t);
	}
	@Override
	public boolean step(boolean fl) {
		return super.step(fl);
	}
}
