// Stand-in for the maker's engine: a sound player that keeps names, volumes and what was played last, and plays nothing.
package jp.co.cymevan.engine.core;

import android.content.Context;

import java.util.Arrays;

/** No sound files are shipped: the state is kept so the game (and tests) can read it. */
public class SoundPlayer {
	/** Name of the music (or sound) last started by playSe(name, channel). */
	public String currentName;
	/** Effect names by index, from loadSound. */
	public String[] names = new String[0];
	/** Index of the effect played last; -1 before any. */
	public int lastSe = -1;
	public int bgmVolume = 100, seVolume = 100;
	/** Volume per channel (0 to 100) and the name started on each. */
	public int[] volumes = { 100 };
	public String[] channelNames = new String[1];

	/** Starts empty: nothing loaded, nothing playing (the context would open sound files). */
	public void init(Context context) {
		names = new String[0];
		currentName = null;
		lastSe = -1;
	}

	public void setChannelCount(int n) {
		volumes = new int[n];
		Arrays.fill(volumes, 100);
		channelNames = new String[n];
	}

	public void loadSound(String name, int index) {
		if (index >= names.length)
			names = Arrays.copyOf(names, index + 1);
		names[index] = name;
	}

	public void playSe(int index) {
		lastSe = index;
	}

	/** Starts the named sound on a channel at full channel volume. */
	public void play(String name, int channel) {
		currentName = name;
		channelNames[channel] = name;
		volumes[channel] = 100;
	}

	public void setVolume(int volume, int channel) {
		volumes[channel] = volume;
	}

	public void setBgmVolume(int volume) {
		bgmVolume = volume;
	}

	public void setSeVolume(int volume) {
		seVolume = volume;
	}

	/** Obfuscated name of playSe(int). */
	public void f(int index) {
		playSe(index);
	}
}
