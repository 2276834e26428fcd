/*
 * Screen with one seek bar for the battery threshold: it shows the stored percent on open and
 * writes each new position straight to preferences, with a label that echoes the value.
 */
package com.melraria.flash.notification.fb;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melraria.flash.notification.utils.CF;
import com.melraria.flash.notification.utils.SysConstraint;

/**
 * Sets the battery percent (0-100) below which no flash is given.
 */
public class BatterySetting extends BaseActivity implements OnSeekBarChangeListener {

	private TextView txtBatteryValue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery);
		initTextView(R.id.txtTitle).setText(getLanguageValue("battery_setting"));
		txtBatteryValue = initTextView(R.id.txtBatteryValue);

		// Defaults to 0 when nothing is stored, which is why a fresh main screen shows a threshold
		// ending in 0.
		int percent = CF.readDataInt(getApplicationContext(),
				SysConstraint.KEY_BATTERY_BELOW_PERCENT, 0);
		SeekBar sbBattery = (SeekBar) findViewById(R.id.sbBattery);
		sbBattery.setProgress(percent);
		// The listener is attached after setProgress, so putting the stored value on the bar does
		// not write it back.
		sbBattery.setOnSeekBarChangeListener(this);
		showValue(percent);
	}

	private void showValue(int percent) {
		txtBatteryValue.setText(getLanguageValue("battery_setting_detail") + percent);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Saves on every change, including changes made in code with fromUser false; there is no
		// separate save step.
		CF.writeData(getApplicationContext(),
				SysConstraint.KEY_BATTERY_BELOW_PERCENT, progress);
		showValue(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
