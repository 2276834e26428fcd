/*
 * Common base for the screens: onCreate reads the chosen language code from preferences, and the
 * helpers look up texts in that language through CF, find text views and give them the
 * Roboto-Light font. The ad helpers build the ad objects when a subclass asks for them. Subclasses
 * must call super.onCreate before getLanguageValue, because currentLang is only read from
 * preferences there.
 */
package com.melraria.flash.notification.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melraria.flash.notification.utils.CF;
import com.melraria.flash.notification.utils.SysConstraint;
import com.startapp.android.publish.StartAppAd;

/**
 * Parent of the app's screens: texts from the language file, the Roboto-Light font, and the ads.
 */
public class BaseActivity extends Activity {

	// language file in assets, read from KEY_LANG
	protected String currentLang = SysConstraint.LANG_ENGLISH;

	protected StartAppAd startAppAd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentLang = CF.readDataString(getApplicationContext(),
				SysConstraint.KEY_LANG, SysConstraint.LANG_ENGLISH);
	}

	protected String getLanguageValue(String key) {
		return CF.getLanguageValue(getApplicationContext(), key, currentLang);
	}

	/**
	 * Casts without a check, so the id must name a TextView or a subclass such as a CheckBox.
	 */
	protected TextView initTextView(int id) {
		TextView txt = (TextView) findViewById(id);
		setFont(txt);
		return txt;
	}

	protected void setFont(TextView txt) {
		CF.setFont(getAssets(), txt, SysConstraint.FONT_ROBOTO_LIGHT);
	}

	protected void initAdmob() {
		new AdView(this).loadAd();
	}

	protected void initAdmobInter() {
		new InterstitialAd(this).loadAd();
	}

	protected void initStartApp() {
		startAppAd = new StartAppAd(this);
	}
}
