// Stand-in for the maker's engine: a sprite that plays the motions of an AnimationData with its texture.
package jp.co.cymevan.engine.core;

import android.graphics.Rect;

public class NekoSprite {
	private final Resources res;
	/** textures[0] is the image the frames are cut from. */
	public Texture[] textures = new Texture[1];
	private AnimationData anim;
	private int motion;
	// Ticks into the current motion's cycle, and the frame (within the motion) they fall on.
	private int tick, frame;
	// play(): loops still to run, and the motion to go back to after them.
	private int loops, restMotion;

	public NekoSprite(Resources res) {
		this.res = res;
	}

	/** Empties the sprite: no animation, no texture, motion 0. */
	public void init() {
		anim = null;
		textures[0] = null;
		motion = tick = frame = loops = 0;
	}

	/** Frees the texture and the animation data. */
	public void release() {
		if (textures[0] != null)
			res.releaseTexture(textures[0]);
		if (anim != null)
			anim.dispose();
		init();
	}

	public void setAnimation(AnimationData data, int motion) {
		anim = data;
		this.motion = -1;
		setMotion(motion);
	}

	public void setTexture(Texture t) {
		textures[0] = t;
	}

	/** Switches motion and starts it from its first frame; the same motion keeps running. */
	public void setMotion(int m) {
		if (m == motion)
			return;
		motion = m;
		tick = frame = 0;
	}

	/** Plays motion m from its start n times, then goes back to the motion shown before. */
	public void play(int m, int n) {
		if (loops == 0)
			restMotion = motion;
		motion = m;
		tick = frame = 0;
		loops = n;
	}

	/** Advances one tick, looping the motion. */
	public void update() {
		int total = cycle();
		if (total == 0)
			return;
		if (++tick >= total && loops > 0 && --loops == 0) {
			setMotion(restMotion);
			return;
		}
		setFrame(tick);
	}

	/** Shows the frame that t ticks into the (looping) motion falls on. */
	public void setFrame(int t) {
		int total = cycle();
		if (total == 0)
			return;
		tick = t % total;
		int[] fs = anim.motions[motion];
		int rest = tick;
		for (frame = 0; rest >= anim.frames[fs[frame]][0]; frame++)
			rest -= anim.frames[fs[frame]][0];
	}

	/** Draws the current frame with the sprite at (x - shiftX, y - shiftY). */
	public void draw(Canvas2 canvas, int x, int y, int shiftX, int shiftY) {
		Texture t = textures[0] != null ? textures[0] : anim != null ? anim.texture : null;
		if (cycle() == 0 || t == null)
			return;
		int[] f = anim.frames[anim.motions[motion][frame]];
		// Drawn about the sprite's own origin, so a canvas zoom (setScale with three values) grows it in place.
		canvas.translate(x - shiftX, y - shiftY);
		canvas.drawRegion(t, f[1], f[2], f[3], f[4], f[5], f[6], 0);
		canvas.translate(-(x - shiftX), -(y - shiftY));
	}

	/** Part p's rectangle with the sprite at (-shiftX, -shiftY), or null when there is no such part. */
	public Rect getPartRect(int p, int shiftX, int shiftY) {
		if (anim == null || p < 0 || p >= anim.parts.length || anim.parts[p] == null)
			return null;
		int[] r = anim.parts[p];
		return new Rect(r[0] - shiftX, r[1] - shiftY, r[0] - shiftX + r[2], r[1] - shiftY + r[3]);
	}

	// Length of the current motion in ticks; 0 when there is nothing to show.
	private int cycle() {
		if (anim == null || motion < 0 || motion >= anim.motions.length)
			return 0;
		int n = 0;
		for (int i : anim.motions[motion])
			n += anim.frames[i][0];
		return n;
	}
}
