/*
 * Plays frame sequences from sprites shared through static tables: sprites and spriteNames cache
 * up to 64 loaded AnimationData by name, and usageBits records which player slots use each one.
 * Each player loads or reuses its sprite on construction and marks its slot. resetFlags and then
 * advanceFrames step every active player once per pass. release clears the slot bit and disposes
 * the sprite when no slot still uses it.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.core.AnimationData;
import jp.co.cymevan.engine.core.Resources;

public class AnimationPlayer2
{
	public int slotIndex;
	public int spriteIndex;
	public short[] frames;
	public int frameCount;
	public int loopMode;
	public int frameTicks;
	public int frameIndex;
	public int offsetX;
	public int offsetY;
	public int group;
	public boolean updated;
	public boolean drawn;
	public boolean active;
	
	public static AnimationData[] sprites = new AnimationData[64];
	public static String[] spriteNames = new String[64];
	// One bit per player slot for each loaded sprite; a sprite is freed once no slot uses it.
	public static int[][] usageBits = new int[64][4];
	
	public AnimationPlayer2(Resources res, String resName, int slot)
	{
		frames = new short[16];
		slotIndex = slot;
		spriteIndex = loadSprite(res, resName);
		markUsed(this);
		setGroup(0);
		setSingleFrame(0, 0);
		updated = false;
		drawn = false;
		active = false;
	}	
	
	/**
	 * advanceFrames skips players whose updated flag is set, so this must run before each pass or
	 * nothing advances again.
	 */
	public static void resetFlags(AnimationPlayer2[] anims)
	{
		for (int i = 0; i < anims.length; ++i)
		{
			if (anims[i] == null) continue;			
			anims[i].updated = false;
			anims[i].drawn = false;
		}
	}
	
	public static void advanceFrames(AnimationPlayer2[] anims, int group)
	{
		for (int i = 0; i < anims.length; ++i)
		{
			if (anims[i] == null || !anims[i].active
					|| anims[i].updated)
				continue;
			// A negative group steps players of every group.
			if (group >= 0 && anims[i].group != group)
				continue;
			
			anims[i].updated = true;
			switch (anims[i].loopMode)
			{
			// Mode 0 deactivates after the last frame; modes 1 and 2 both stay on the last frame,
			// 1 by undoing the tick and 2 by zeroing the tick count.
			case 0:
				if (advanceFrame(anims[i]))
					anims[i].active = false;
				break;
			case 1:
				if (advanceFrame(anims[i]))
					--(anims[i].frameTicks);
				break;
			case 2:
				if (advanceFrame(anims[i]))
					anims[i].frameTicks = 0;
				break;
			}
		}
	}
	
	/**
	 * Returns true only once the last frame's duration has elapsed. Example: two frames of
	 * duration 3 step to frame 1 on tick 3, then return true three ticks later.
	 */
	public static boolean advanceFrame(AnimationPlayer2 anim)
	{
		++(anim.frameTicks);
		if (anim.frameTicks >= anim.getFrameDuration())
		{
			if (anim.frameIndex + 1 >= anim.frameCount)
				return true;
			++(anim.frameIndex);
			anim.frameTicks = 0;
		}
		return false;
	}	
	
	/**
	 * Reuses a loaded sprite whose name matches, otherwise loads into the first empty slot;
	 * returns -1 when all 64 slots are taken.
	 */
	public int loadSprite(Resources res, String spriteName)
	{
		int slot = -1;
		for (int i = 0; i < sprites.length; ++i)
		{
			if (sprites[i] == null)
			{
				if (slot < 0) slot = i;
				continue;
			}
			
			if (spriteNames[i].equals(spriteName))
				return i;
		}

		if (slot == -1) return -1;
		
		sprites[slot] = new AnimationData(res);
		sprites[slot].load(res, "san_"+spriteName, "apng_"+spriteName, 0);
		spriteNames[slot] = spriteName;
		
		return slot;
	}
	
	public void release()
	{
		releaseSlot(this);
	}
	
	public void setGroup(int group)
	{
		this.group = group;
	}
	
	public void setSingleFrame(int frameIndex, int loopMode)
	{
		short[] tmpFrames = new short[1];
		tmpFrames[0] = (short) frameIndex;
		setFrames(tmpFrames, 0, 1, loopMode);
	}
		
	/**
	 * frames holds 16 entries, so count must not exceed 16; a negative loopMode keeps the current
	 * mode, and playback restarts at frame 0.
	 */
	public void setFrames(short[] indices, int offset, int count, int loopMode)
	{
		frameIndex = 0;
		for (int i = 0; i < count; ++i) frames[i] = indices[offset + i];
		frameCount = count;
		frameTicks = 0;
		if (loopMode >= 0) this.loopMode = loopMode;
		active = true;
	}
	
	public int getFrameDuration()
	{
		return sprites[spriteIndex].frameDurations[getCurrentFrame()];
	}
	
	public void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}	
	
	public void markUsed(AnimationPlayer2 anim)
	{
		// Example: slotIndex 37 sets bit 5 of word 1; the four words cover slots 0 to 127.
		usageBits[anim.spriteIndex][anim.slotIndex / 32] |= 1 << anim.slotIndex % 32;
	}
	
	public void releaseSlot(AnimationPlayer2 anim)
	{
		usageBits[anim.spriteIndex][anim.slotIndex / 32] &= ~(1 << anim.slotIndex % 32);
		boolean unused = true;
		for (int i = 0; i < 4; ++i)
		{
			if (usageBits[anim.spriteIndex][i] != 0)
			{
				unused = false;
				break;
			}
		}
		
		// The name stays in spriteNames, but loadSprite treats the null entry as free.
		if (unused)
		{
			sprites[anim.spriteIndex].dispose();
			sprites[anim.spriteIndex] = null;
		}
	}
	
	public int getCurrentFrame()
	{
		return frames[frameIndex];
	}
}
