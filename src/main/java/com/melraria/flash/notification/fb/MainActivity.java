/*
 * Shows the main settings screen. On resume it rebuilds the status labels from ints returned by CF
 * under fixed keys, using texts from getLanguageValue. onClick either flips an int key between 0
 * and 1 and redraws its label, or opens another settings screen. The same key strings are written
 * in onClick and read back in onResume, so the two must stay in step. After the labels are drawn,
 * onResume checks whether the accessibility service is enabled. If not, it shows one dialog
 * leading to the system accessibility settings, and a flag keeps repeated resumes from stacking
 * dialogs.
 */
package com.melraria.flash.notification.fb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.melraria.flash.notification.utils.CF;

/**
 * Registered as the click listener for every row and for the about image in initLayout, so onClick
 * dispatches by comparing view ids.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	// init UI
	private TextView txtTitle = null;

	private TextView txtEnableDisable = null;
	private TextView txtOnOff = null;

	private TextView txtAdvanceSetting = null;

	private TextView txtNotificationSetting = null;
	private TextView txtNotificationSettingDetail = null;

	private TextView txtMessageSetting = null;
	private TextView txtMessageSettingDetail = null;

	private TextView txtBatterySetting = null;
	private TextView txtBatterySettingDetail = null;

	private TextView txtDisableWhenVibrateSetting = null;
	private TextView txtDisableWhenVibrateSettingDetail = null;

	private TextView txtDisableWhenSilentSetting = null;
	private TextView txtDisableWhenSilentSettingDetail = null;

	private RelativeLayout rlOnOff = null;
	private RelativeLayout rlNotificationSetting = null;
	private RelativeLayout rlMessageSetting = null;
	private RelativeLayout rlBatterySetting = null;
	private RelativeLayout rlDisableWhenVibrateSetting = null;
	private RelativeLayout rlDisableWhenSilentSetting = null;
	private RelativeLayout rlAbout = null;

	private ImageView imgAbout = null;

	/**
	 * Stops onResume from stacking a second accessibility dialog while one is open. It is cleared
	 * by the dialog's submit button, or when the dialog is cancelled with the back key.
	 */
	private boolean isOpeningAccessibilityDialog = false;

	// back presses counted towards quitting
	private int count = 0;

	/**
	 * Back must be pressed twice to quit: the first press shows a toast and the second finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		// count becomes 1 after the first press and only the quit branch resets it, so the second
		// press quits however much later it comes.
		if (count == 1) {
			// An exception from the ad call is swallowed so the reset and finish below still run.
			try {
				startAppAd.onBackPressed();
			} catch (Exception e) {
			}
			count = 0;
			finish();
		} else {
			SuperToast.create(this,
					getLanguageValue("press_back_again_to_quit"), SuperToast.Duration.MEDIUM,
					Style.getStyle(Style.RED, SuperToast.Animations.FLYIN))
					.show();
			count++;
		}
	}

	/**
	 * Must run after setContentView, since every lookup here searches the activity_main layout. It
	 * registers this activity as listener on the rows and the about image, and fills the fields
	 * that refreshLanguage and onResume later write to.
	 */
	private void initLayout() {

		txtNotificationSetting = initTextView(R.id.txtNotificationSetting);
		txtNotificationSettingDetail = initTextView(R.id.txtNotificationSettingDetail);

		txtMessageSetting = initTextView(R.id.txtMessageSetting);
		txtMessageSettingDetail = initTextView(R.id.txtMessageSettingDetail);

		txtBatterySetting = initTextView(R.id.txtBatterySetting);
		txtBatterySettingDetail = initTextView(R.id.txtBatterySettingDetail);

		txtDisableWhenVibrateSetting = initTextView(R.id.txtDisableWhenVibrateSetting);
		txtDisableWhenVibrateSettingDetail = initTextView(R.id.txtDisableWhenVibrateSettingDetail);

		txtDisableWhenSilentSetting = initTextView(R.id.txtDisableWhenSilentSetting);
		txtDisableWhenSilentSettingDetail = initTextView(R.id.txtDisableWhenSilentSettingDetail);

		txtTitle = initTextView(R.id.txtTitle);

		txtEnableDisable = initTextView(R.id.txtEnableDisable);
		txtOnOff = initTextView(R.id.txtOnOff);

		txtAdvanceSetting = initTextView(R.id.txtAdvanceSetting);

		rlOnOff = (RelativeLayout) findViewById(R.id.rlOnOff);
		rlOnOff.setOnClickListener(this);

		rlNotificationSetting = (RelativeLayout) findViewById(R.id.rlNotificationSetting);
		rlNotificationSetting.setOnClickListener(this);

		rlMessageSetting = (RelativeLayout) findViewById(R.id.rlMessageSetting);
		rlMessageSetting.setOnClickListener(this);

		rlBatterySetting = (RelativeLayout) findViewById(R.id.rlBatterySetting);
		rlBatterySetting.setOnClickListener(this);

		rlDisableWhenVibrateSetting = (RelativeLayout) findViewById(R.id.rlDisableWhenVibrateSetting);
		rlDisableWhenVibrateSetting.setOnClickListener(this);

		rlDisableWhenSilentSetting = (RelativeLayout) findViewById(R.id.rlDisableWhenSilentSetting);
		rlDisableWhenSilentSetting.setOnClickListener(this);

		imgAbout = (ImageView) findViewById(R.id.imgAbout);
		imgAbout.setOnClickListener(this);

		rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(this);

	}

	/**
	 * Sets only the fixed captions; the status and detail labels are filled by onResume and the
	 * two detail setters.
	 */
	private void refreshLanguage() {
		txtTitle.setText(getLanguageValue("application_name"));

		txtEnableDisable.setText(getLanguageValue("enable_disable"));

		txtAdvanceSetting.setText(getLanguageValue("advance_setting"));

		txtNotificationSetting.setText(getLanguageValue("notification_setting"));
		txtMessageSetting.setText(getLanguageValue("message_setting"));
		txtBatterySetting.setText(getLanguageValue("battery_setting"));
		txtDisableWhenVibrateSetting.setText(getLanguageValue("disable_when_vibrate"));
		txtDisableWhenSilentSetting.setText(getLanguageValue("disable_when_silent"));
	}

	/**
	 * Redraws every status label each time the screen resumes. currentLang is assigned first,
	 * before any getLanguageValue call, so all texts below use the value read under KEY_LANG, with
	 * english.properties passed as the last argument. The battery detail is the caption followed
	 * directly by the int, for example the caption then 15.
	 */
	@Override
	protected void onResume() {

		// get current lang
		currentLang = CF.readDataString(getApplicationContext(),
				"KEY_LANG", "english.properties");

		String enabled = getLanguageValue("enabled");
		String disabled = getLanguageValue("disabled");

		// read and set on off
		int onOff = CF.readDataInt(getApplicationContext(),
				"KEY_ON_OFF", 0);
		// Only 1 and 0 are handled: enabled shows in blue, disabled in red. Any other value leaves
		// txtOnOff with its previous text and colour.
		if (onOff == 1) {
			txtOnOff.setText(enabled);
			txtOnOff.setTextColor(getResources().getColor(
					R.color.btn_blue_text_color));
		} else if (onOff == 0) {
			txtOnOff.setText(disabled);
			txtOnOff.setTextColor(getResources().getColor(
					R.color.btn_red_text_color));
		}

		// read and set notification flash
		setFlashDetailText("KEY_NOTIFICATION_FLASH_ON_OFF",
				txtNotificationSettingDetail,
				"KEY_NOTIFICATION_FLASH_SPEED_VIEW",
				"KEY_NOTIFICATION_FLASH_BLINK_TIME");

		// read and set message flash
		setFlashDetailText("KEY_NOTIFICATION_FLASH_ON_OFF_MESS",
				txtMessageSettingDetail, "KEY_NOTIFICATION_FLASH_SPEED_VIEW_MESS",
				"KEY_NOTIFICATION_FLASH_BLINK_TIME_MESS");

		// read and set disable when vibrate
		setDisableDetailText("KEY_DISABLE_WHEN_VIBRATE",
				txtDisableWhenVibrateSettingDetail);

		// read and set disable when silent
		setDisableDetailText("KEY_DISABLE_WHEN_SILENT",
				txtDisableWhenSilentSettingDetail);

		// battery threshold detail
		txtBatterySettingDetail.setText(getLanguageValue("battery_setting_detail")
				+ CF.readDataInt(getApplicationContext(),
						"KEY_BATTERY_BELOW_PERCENT", 0));

		// Captions are set before super.onResume; the accessibility check and the ad call come
		// after it.
		refreshLanguage();

		super.onResume();

		// Runs on every resume. Because submit clears the flag, returning from the settings screen
		// without enabling the service brings the dialog back.
		checkAccessibilityService();

		// start ad onResume
		try {
			// Ad errors are swallowed so they cannot break resume.
			startAppAd.onResume();
		} catch (Exception e) {
		}
	}

	/**
	 * Colours are the reverse of the on/off row: 1 shows the enabled text in red and 0 the
	 * disabled text in blue, and any other value leaves txt unchanged. onResume and onClick pass
	 * the same key here that they pass to CF, so a toggle redraws at once.
	 */
	private void setDisableDetailText(String key, final TextView txt) {

		// set text
		String enabled = getLanguageValue("enabled");
		String disabled = getLanguageValue("disabled");

		int disable = CF.readDataInt(getApplicationContext(), key, 0);
		if (disable == 1) {
			txt.setText(enabled);
			txt.setTextColor(getResources().getColor(
					R.color.btn_red_text_color));
		} else if (disable == 0) {
			txt.setText(disabled);
			txt.setTextColor(getResources().getColor(
					R.color.btn_blue_text_color));
		}

	}

	/**
	 * Builds one line from three ints read under the given keys, passing 1, 100 and 5 as the last
	 * arguments of the reads. For example, values 1, 80 and 3 give the on text, " - ", the speed
	 * text, ": 80/100 - ", the blink-times text and ": 3", in blue. With 0 the line starts with
	 * the off text and turns red. Any other on/off value drops that prefix and keeps the old
	 * colour.
	 */
	private void setFlashDetailText(String keyOnOff, final TextView txt,
			String keyFlashSpeedView, String keyBlinkTime) {
		String notificationDesc = "";

		int onOffNotification = CF.readDataInt(getApplicationContext(),
				keyOnOff, 1);
		if (onOffNotification == 1) {
			notificationDesc += getLanguageValue("on") + " - ";
			txt.setTextColor(getResources().getColor(
					R.color.btn_blue_text_color));
		} else if (onOffNotification == 0) {
			notificationDesc += getLanguageValue("off") + " - ";
			txt.setTextColor(getResources().getColor(
					R.color.btn_red_text_color));
		}

		// notification blink speed
		int notificationBlinkSpeed = CF.readDataInt(
				getApplicationContext(), keyFlashSpeedView, 100);
		notificationDesc += getLanguageValue("speed") + ": "
				+ notificationBlinkSpeed + "/100 - ";

		// notification blink times
		int notificationBlinkTimes = CF.readDataInt(
				getApplicationContext(), keyBlinkTime, 5);
		notificationDesc += getLanguageValue("blink_times") + ": "
				+ notificationBlinkTimes;
		txt.setText(notificationDesc);
	}

	/**
	 * Shows the dialog only when CF reports the service as not enabled and no dialog from an
	 * earlier call is still open.
	 */
	private void checkAccessibilityService() {
		boolean isEnabledAccessibility = CF
				.isAccessibilityEnabled(getApplicationContext());
		if (!isEnabledAccessibility && !isOpeningAccessibilityDialog) {
			createDialogAccessibility();
		}
	}

	private void createDialogAccessibility() {

		// Raised first; only the submit click and the cancel listener lower it, so while this
		// dialog is open, further resumes do not build another.
		isOpeningAccessibilityDialog = true;
		// show dialog
		final Dialog dialog = new Dialog(MainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.setContentView(R.layout.popup_alert);
		// This local txtTitle shadows the field, so it sets the dialog's title view, not the
		// screen title.
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setText(getLanguageValue("required_procedure"));

		Button btnX = (Button) dialog.findViewById(R.id.btnX);
		// The close button is hidden, leaving submit as the only button. Submit, or cancelling
		// with the back key, clears the flag.
		btnX.setVisibility(View.GONE);
		// dismiss() does not fire OnCancelListener, so this covers only cancelling, for example
		// with the back key; the submit handler clears the flag itself.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				isOpeningAccessibilityDialog = false;
			}
		});

		Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
		btnSubmit.setText(getLanguageValue("open_accessibility_service"));

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before leaving, so the onResume on return can show the dialog again if
				// the service is still off.
				isOpeningAccessibilityDialog = false;
				dialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent, 0);
			}
		});

		TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
		txtContent.setText(getLanguageValue("not_enabled_accessibility_service"));

		setFont(txtTitle);
		setFont(txtContent);
		setFont(btnSubmit);
		dialog.show();
	}
	
	/**
	 * Order matters: the content view must exist before initLayout looks up its views, and
	 * initLayout must fill the fields before the first onResume writes to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initAdmob();

		initLayout();

		initStartApp();

		initAdmobInter();
	}

	/**
	 * A click whose id matches none of the branches does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == rlOnOff.getId()) {
			int onOff = CF.readDataInt(getApplicationContext(),
					"KEY_ON_OFF", 0);
			// Flips KEY_ON_OFF and redraws the row at once rather than waiting for onResume; any
			// stored value other than 0 or 1 is left as is.
			if (onOff == 0) {
				CF.writeData(getApplicationContext(),
						"KEY_ON_OFF", 1);
				txtOnOff.setText(getLanguageValue("enabled"));
				txtOnOff.setTextColor(getResources().getColor(
						R.color.btn_blue_text_color));
			} else if (onOff == 1) {
				CF.writeData(getApplicationContext(),
						"KEY_ON_OFF", 0);
				txtOnOff.setText(getLanguageValue("disabled"));
				txtOnOff.setTextColor(getResources().getColor(
						R.color.btn_red_text_color));
			}

		} else if (v.getId() == rlNotificationSetting.getId()) {
			// Passes key names, not values, as extras, so the notification and message rows open
			// the same FlashActivity and differ only in these strings and titles. The ON_OFF,
			// SPEED_VIEW and BLINK_TIME names here are the ones onResume passes to
			// setFlashDetailText.
			Intent i = new Intent(this, FlashActivity.class);
			i.putExtra("KEY_FLASH_BLINK_TIME",
					"KEY_NOTIFICATION_FLASH_BLINK_TIME");
			i.putExtra("KEY_FLASH_ON_OFF",
					"KEY_NOTIFICATION_FLASH_ON_OFF");
			i.putExtra("KEY_FLASH_SPEED",
					"KEY_NOTIFICATION_FLASH_SPEED");
			i.putExtra("KEY_FLASH_SPEED_VIEW",
					"KEY_NOTIFICATION_FLASH_SPEED_VIEW");

			i.putExtra("KEY_FLASH_TITLE", getLanguageValue("notification_setting"));
			i.putExtra("KEY_FLASH_TITLE_DESC",
					getLanguageValue("notification_setting_desc"));
			i.putExtra("KEY_FLASH_ON_OFF_TITLE", getLanguageValue("on_off"));
			i.putExtra("KEY_FLASH_ON_OFF_TITLE_DESC",
					getLanguageValue("on_off_notification_detail"));

			// 1 matches the last argument setFlashDetailText passes when reading the on/off key.
			i.putExtra("KEY_ON_OFF_DEFAULT_VAL", 1);
			startActivity(i);
		} else if (v.getId() == rlMessageSetting.getId()) {
			// Same as the notification row, but with the _MESS keys and the message captions.
			Intent i = new Intent(this, FlashActivity.class);
			i.putExtra("KEY_FLASH_BLINK_TIME",
					"KEY_NOTIFICATION_FLASH_BLINK_TIME_MESS");
			i.putExtra("KEY_FLASH_ON_OFF",
					"KEY_NOTIFICATION_FLASH_ON_OFF_MESS");
			i.putExtra("KEY_FLASH_SPEED",
					"KEY_NOTIFICATION_FLASH_SPEED_MESS");
			i.putExtra("KEY_FLASH_SPEED_VIEW",
					"KEY_NOTIFICATION_FLASH_SPEED_VIEW_MESS");
			i.putExtra("KEY_FLASH_TITLE", getLanguageValue("message_setting"));

			i.putExtra("KEY_FLASH_TITLE_DESC",
					getLanguageValue("message_setting_desc"));

			i.putExtra("KEY_FLASH_ON_OFF_TITLE", getLanguageValue("on_off"));
			i.putExtra("KEY_FLASH_ON_OFF_TITLE_DESC",
					getLanguageValue("on_off_notification_detail"));

			i.putExtra("KEY_ON_OFF_DEFAULT_VAL", 1);
			startActivity(i);
		} else if (v.getId() == rlDisableWhenVibrateSetting.getId()) {
			// Unlike KEY_ON_OFF, any nonzero value counts as on and flips to 0, so the stored
			// value always ends as 0 or 1.
			int i = CF.readDataInt(getApplicationContext(),
					"KEY_DISABLE_WHEN_VIBRATE", 0);
			if (i == 0) {
				i = 1;
			} else {
				i = 0;
			}
			CF.writeData(getApplicationContext(),
					"KEY_DISABLE_WHEN_VIBRATE", i);
			setDisableDetailText("KEY_DISABLE_WHEN_VIBRATE",
					txtDisableWhenVibrateSettingDetail);
		} else if (v.getId() == rlDisableWhenSilentSetting.getId()) {
			int i = CF.readDataInt(getApplicationContext(),
					"KEY_DISABLE_WHEN_SILENT", 0);
			if (i == 0) {
				i = 1;
			} else {
				i = 0;
			}
			CF.writeData(getApplicationContext(),
					"KEY_DISABLE_WHEN_SILENT", i);
			setDisableDetailText("KEY_DISABLE_WHEN_SILENT",
					txtDisableWhenSilentSettingDetail);
		} else if (v.getId() == rlBatterySetting.getId()) {
			Intent i = new Intent(this, BatterySetting.class);
			startActivity(i);
		} else if (v.getId() == imgAbout.getId() || v.getId() == rlAbout.getId()) {
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
		}
	}

}
