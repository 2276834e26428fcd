package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial (not the real SDK): it loads and shows no ad and touches no
 * network.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd() {
	}
}
