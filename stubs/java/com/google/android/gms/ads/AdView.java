// Stand-in for the ad SDK's banner (no network, no real ads): a grey box with the word AD.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private String unitId;
	private boolean loaded, paused;

	public AdView(Context ctx) {
		super(ctx);
		setBackgroundColor(Color.rgb(160, 160, 160));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setAdSize(AdSize.a);
	}

	public void setAdUnitId(String id) {
		unitId = id;
	}

	/** Sizes the box to the banner size in dp. */
	public void setAdSize(AdSize size) {
		float d = getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * d));
		setHeight((int) (size.height * d));
	}

	/** The box shows "AD" once loaded, unless paused or destroyed. */
	public void loadAd(AdRequest request) {
		// An unset unit id or a null request only leaves the box blank here, whereas the SDK's
		// AdView throws IllegalStateException when the unit id or size is not set.
		loaded = unitId != null && request != null;
		refresh();
	}

	public void pause() {
		paused = true;
		refresh();
	}

	public void resume() {
		paused = false;
		refresh();
	}

	public void destroy() {
		loaded = false;
		refresh();
	}

	private void refresh() {
		setText(loaded && !paused ? "AD" : "");
	}
}
