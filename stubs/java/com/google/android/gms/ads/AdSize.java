// Stand-in for the ad SDK's banner size (no real ads).
package com.google.android.gms.ads;

public final class AdSize {
	/** The standard 320x50 dp banner. */
	public static final AdSize a = new AdSize(320, 50);

	public final int width, height;

	public AdSize(int w, int h) {
		width = w;
		height = h;
	}
}
