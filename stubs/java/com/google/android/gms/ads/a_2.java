// Stand-in for the ad SDK's listener base (no real ads): d() reports an ad opened, a() closed.
package com.google.android.gms.ads;

public abstract class a_2 {
	/** The ad is on screen. */
	public abstract void d();

	/** The ad has been closed. */
	public abstract void a();
}
