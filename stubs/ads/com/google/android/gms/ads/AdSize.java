// Stand-in for Google's mobile ads service, which can't be had here: only what the app calls.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
