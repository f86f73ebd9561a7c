/*
 * Stand-in for the ad id client of Google Play services (an ad service, not served as a package).
 * It always reports ad tracking as limited and has no id, so the remarketing ping sends nothing.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {
		public String getId() {
			return null;
		}

		public boolean isLimitAdTrackingEnabled() {
			return true;
		}
	}
}
