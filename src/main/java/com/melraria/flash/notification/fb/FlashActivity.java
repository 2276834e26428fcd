/*
 * Flash settings screen driven by its Intent: the extras give the texts and the preference keys,
 * so the same code edits either set of settings. onCreate puts the stored values on a checkbox and
 * two seek bars before it attaches the listeners, so setup writes nothing. Each later change is
 * written at once under the key passed in. Speed is kept twice, as the 1-100 value shown and as a
 * coarse 1-10 value derived from it.
 */
package com.melraria.flash.notification.fb;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melraria.flash.notification.utils.CF;

/**
 * Flash settings of one kind of notification. The extras carry the titles and the NAMES of the
 * preference keys to read and write, so one screen serves both notifications and messages.
 */
public class FlashActivity extends BaseActivity implements
		OnSeekBarChangeListener, OnCheckedChangeListener {

	private String keyOnOff = null;
	private String keySpeed = null;
	private String keySpeedView = null;
	private String keyBlinkTime = null;

	private TextView txtSpeed = null;
	private TextView txtBlinkTimes = null;

	// progress 0-99 is speed 1-100, and progress 0-19 is 1-20 blinks
	private SeekBar sbSpeed = null;
	private SeekBar sbBlinkTimes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		Intent i = getIntent();
		keyOnOff = i.getStringExtra("KEY_FLASH_ON_OFF");
		keySpeed = i.getStringExtra("KEY_FLASH_SPEED");
		keySpeedView = i.getStringExtra("KEY_FLASH_SPEED_VIEW");
		keyBlinkTime = i.getStringExtra("KEY_FLASH_BLINK_TIME");

		initTextView(R.id.txtTitle).setText(i.getStringExtra("KEY_FLASH_TITLE"));
		initTextView(R.id.txtTitleDesc).setText(i.getStringExtra("KEY_FLASH_TITLE_DESC"));
		initTextView(R.id.txtOnOffDesc).setText(i.getStringExtra("KEY_FLASH_ON_OFF_TITLE_DESC"));

		CheckBox chkOnOff = (CheckBox) findViewById(R.id.chkOnOff);
		setFont(chkOnOff);
		chkOnOff.setText(i.getStringExtra("KEY_FLASH_ON_OFF_TITLE"));
		// Checked only when the stored value is exactly 1; any other value, such as 2, shows
		// unchecked. With nothing stored the caller's default extra applies, or 1 if that extra is
		// absent too.
		chkOnOff.setChecked(CF.readDataInt(getApplicationContext(), keyOnOff,
				i.getIntExtra("KEY_ON_OFF_DEFAULT_VAL", 1)) == 1);
		chkOnOff.setOnCheckedChangeListener(this);

		txtSpeed = initTextView(R.id.txtSpeed);
		txtBlinkTimes = initTextView(R.id.txtBlinkTimes);

		sbSpeed = (SeekBar) findViewById(R.id.sbSpeed);
		// Stored values are 1-based and progress is 0-based: the default speed 100 becomes
		// progress 99, and the default 5 blinks becomes progress 4.
		sbSpeed.setProgress(CF.readDataInt(getApplicationContext(), keySpeedView, 100) - 1);
		sbSpeed.setOnSeekBarChangeListener(this);

		sbBlinkTimes = (SeekBar) findViewById(R.id.sbBlinkTimes);
		sbBlinkTimes.setProgress(CF.readDataInt(getApplicationContext(), keyBlinkTime, 5) - 1);
		sbBlinkTimes.setOnSeekBarChangeListener(this);

		showValues();
	}

	/**
	 * Reads both bars, so a change to either one refreshes both labels.
	 */
	private void showValues() {
		txtSpeed.setText(getLanguageValue("speed") + ": "
				+ (sbSpeed.getProgress() + 1) + "/100");
		txtBlinkTimes.setText(getLanguageValue("blink_times") + ": "
				+ (sbBlinkTimes.getProgress() + 1));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CF.writeData(getApplicationContext(), keyOnOff, isChecked ? 1 : 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == sbSpeed) {
			int speedView = progress + 1;
			// Writes the shown value, then a 1-10 speed rounded up to tens: 45 gives (45 + 9) / 10
			// = 5, 100 gives 10 and 1 gives 1.
			CF.writeData(getApplicationContext(), keySpeedView, speedView);
			// the flash services blink at (11 - speed) x 100 ms, speed 1-10
			CF.writeData(getApplicationContext(), keySpeed, (speedView + 9) / 10);
		} else {
			// Any bar other than sbSpeed is taken as the blink bar; progress 2 stores 3 blinks.
			CF.writeData(getApplicationContext(), keyBlinkTime, progress + 1);
		}
		showValues();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
