// Stand-in for the ad service's AdListener (Google Mobile Ads), which is not rebuilt here: only
// the member MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

	/**
	 * Called on the main thread once an ad has loaded.
	 */
	public void onAdLoaded() {
	}
}
