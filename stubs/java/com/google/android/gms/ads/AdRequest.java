// Stand-in for the ad SDK's ad request (no network): it only carries the test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
	public final List<String> testDevices;

	AdRequest(List<String> devices) {
		testDevices = devices;
	}

	public static final class Builder {
		private final List<String> devices = new ArrayList<String>();

		public Builder addTestDevice(String id) {
			devices.add(id);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new ArrayList<String>(devices));
		}
	}
}
