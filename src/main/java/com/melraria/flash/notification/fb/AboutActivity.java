package com.melraria.flash.notification.fb;

import android.os.Bundle;

/**
 * Shows the app's name and the about text from the language file.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTextView(R.id.txtTitle).setText(getLanguageValue("application_name"));
		initTextView(R.id.txtContent).setText(getLanguageValue("about_content"));
	}
}
