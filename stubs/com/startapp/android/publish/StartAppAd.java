package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad (not the real SDK): it loads and shows no ad and touches no
 * network.
 */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onBackPressed() {
	}
}
