// Stand-in for the ad service's AdRequest (Google Mobile Ads), which is not rebuilt here: only
// the members MainActivity calls. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
