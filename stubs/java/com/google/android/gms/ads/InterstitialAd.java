// Stand-in for the ad SDK's full-screen ad (no real ads): loads at once when the device has a network, reports opened then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class InterstitialAd {
	private final Context ctx;
	private final Handler handler;
	private String unitId;
	private a_2 listener;
	private boolean loading, loaded;

	public InterstitialAd(Context ctx) {
		this.ctx = ctx;
		handler = new Handler(ctx.getMainLooper());
	}

	public void setAdUnitId(String id) {
		unitId = id;
	}

	public void setAdListener(a_2 l) {
		listener = l;
	}

	/** Finishes loading on the main looper, as a network answer would; with no network nothing loads. */
	public void loadAd(AdRequest request) {
		if (loading || loaded || unitId == null || request == null) return;
		NetworkInfo net = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no network this returns silently, whereas the SDK reports a failed load to the ad
		// listener.
		if (net == null || !net.isConnected()) return;
		loading = true;
		handler.post(() -> {
			loading = false;
			loaded = true;
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows a loaded ad once: the listener hears opened, then closed. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		handler.post(() -> {
			if (listener != null) listener.d();
		});
		handler.post(() -> {
			if (listener != null) listener.a();
		});
	}
}
