// Stand-in for Google's mobile ads service, which can't be had here: only what the app calls.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; Google's AdListener also has callbacks such as onAdFailedToLoad and
 * onAdClosed.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
