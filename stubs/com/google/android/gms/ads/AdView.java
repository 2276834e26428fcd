package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob banner (not the real SDK): it loads and shows no ad and touches no
 * network.
 */
public class AdView {

	public AdView(Context context) {
	}

	public void loadAd() {
	}
}
