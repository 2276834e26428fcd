/*
 * Robolectric tests that start the main screen through the manifest's launch intent and drive it
 * by clicking its rows, then read back both the visible labels and the values CF stored. launch
 * sets the shared controller that open and back use, so it must run first in each test. open
 * follows a row's click into the screen it starts, and back pauses and resumes the main screen so
 * that it shows what the sub-screen saved. The expected strings are the English texts.
 */
package com.melraria.flash.notification.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melraria.flash.notification.utils.CF;
import com.melraria.flash.notification.utils.SysConstraint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The main screen started as the launcher does, its rows and sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by launch; open and back dereference it, so calling them before launch throws a
	 * NullPointerException.
	 */
	private ActivityController<MainActivity> main;

	private MainActivity launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the screen is laid out
		// as a user would see it.
		main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		return main.get();
	}

	private static TextView view(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return view(a, id).getText().toString();
	}

	private void assertColor(int color, TextView txt) {
		assertEquals(context.getResources().getColor(color), txt.getCurrentTextColor());
	}

	/** Taps the row, runs the screen it opens, then comes back to the main screen. */
	private <T extends Activity> T open(int row, Class<T> type) {
		main.get().findViewById(row).performClick();
		// Takes the oldest unread intent from the main screen's started-activity queue and checks
		// that it targets the expected class before building that screen from it.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private void back() {
		// Pausing and resuming stands for leaving to a sub-screen and coming back; the label
		// checks after it expect the main screen to re-read the stored values on resume.
		main.pause().resume();
	}

	private static void enableService(String services) {
		// Turns the global accessibility switch on and sets the colon-separated list of enabled
		// services.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
	}

	@Test
	public void mainScreenShowsLabelsAndDefaults() {
		MainActivity a = launch();
		// A fresh test starts with empty preferences, so these are the defaults: master switch
		// off, both flash kinds on at speed 100 with 5 blinks, and a battery threshold of 0.
		assertEquals("Flash Notification", text(a, R.id.txtTitle));
		assertEquals("Notification flash", text(a, R.id.txtNotificationSetting));
		assertEquals("No flash in silent mode", text(a, R.id.txtDisableWhenSilentSetting));
		assertEquals("Disabled", text(a, R.id.txtOnOff));
		assertColor(R.color.btn_red_text_color, view(a, R.id.txtOnOff));
		assertEquals("On - Speed: 100/100 - Blink times: 5", text(a, R.id.txtNotificationSettingDetail));
		assertEquals("On - Speed: 100/100 - Blink times: 5", text(a, R.id.txtMessageSettingDetail));
		assertTrue(text(a, R.id.txtBatterySettingDetail).endsWith("0"));
		assertEquals("Disabled", text(a, R.id.txtDisableWhenVibrateSettingDetail));
		assertColor(R.color.btn_blue_text_color, view(a, R.id.txtDisableWhenSilentSettingDetail));
		// The shadow typeface records the family name it was created from, which is how the font
		// is checked.
		ShadowTypeface font = Shadow.extract(view(a, R.id.txtTitle).getTypeface());
		assertEquals(SysConstraint.FONT_ROBOTO_LIGHT, font.getFontDescription().getFamilyName());
	}

	@Test
	public void accessibilityDialogOpensSettingsUntilServiceIsOn() {
		launch();
		// The launch shows the dialog; backing out of it and idling the looper lets the dismissal
		// finish, and reset clears the record so the next check sees only a dialog raised by the
		// resume.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.reset();
		back();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Required procedure", ((TextView) dialog.findViewById(R.id.txtTitle)).getText());
		assertEquals(View.GONE, dialog.findViewById(R.id.btnX).getVisibility());
		dialog.findViewById(R.id.btnSubmit).performClick();
		assertFalse(dialog.isShowing());
		// Submit starts the system accessibility settings for a result rather than with a plain
		// start.
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
				shadowOf(main.get()).getNextStartedActivityForResult().intent.getAction());

		ShadowDialog.reset();
		// Once the app's service is on the enabled list, resuming raises no dialog.
		enableService(SysConstraint.ACCESSIBILITY_SERVICE);
		back();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void accessibilityIsFoundOnlyWhenOnAndListed() {
		assertFalse(CF.isAccessibilityEnabled(context));
		enableService("other.app/other.Service");
		assertFalse(CF.isAccessibilityEnabled(context));
		// The service name is matched inside a colon-separated list without regard to case, since
		// the upper-cased form is still found.
		enableService("other.app/other.Service:" + SysConstraint.ACCESSIBILITY_SERVICE.toUpperCase());
		assertTrue(CF.isAccessibilityEnabled(context));
		// The list alone is not enough: with the global switch at 0 the same list is rejected.
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		assertFalse(CF.isAccessibilityEnabled(context));
	}

	@Test
	public void masterSwitchToggles() {
		MainActivity a = launch();
		a.findViewById(R.id.rlOnOff).performClick();
		// Reading with a default of -1 shows that a value was actually written, not merely absent.
		assertEquals(1, CF.readDataInt(a, SysConstraint.KEY_ON_OFF, -1));
		assertEquals("Enabled", text(a, R.id.txtOnOff));
		assertColor(R.color.btn_blue_text_color, view(a, R.id.txtOnOff));
		a.findViewById(R.id.rlOnOff).performClick();
		assertEquals(0, CF.readDataInt(a, SysConstraint.KEY_ON_OFF, -1));
		assertEquals("Disabled", text(a, R.id.txtOnOff));
		assertColor(R.color.btn_red_text_color, view(a, R.id.txtOnOff));
	}

	@Test
	public void quietOnVibrateAndSilentToggle() {
		MainActivity a = launch();
		a.findViewById(R.id.rlDisableWhenVibrateSetting).performClick();
		assertEquals(1, CF.readDataInt(a, SysConstraint.KEY_DISABLE_WHEN_VIBRATE, -1));
		assertEquals("Enabled", text(a, R.id.txtDisableWhenVibrateSettingDetail));
		// On the quiet rows the colours are the other way round from the master switch: Enabled is
		// red and Disabled is blue.
		assertColor(R.color.btn_red_text_color, view(a, R.id.txtDisableWhenVibrateSettingDetail));
		assertEquals(0, CF.readDataInt(a, SysConstraint.KEY_DISABLE_WHEN_SILENT, 0));

		a.findViewById(R.id.rlDisableWhenSilentSetting).performClick();
		// Two clicks from the default off state leave it off again, now with 0 stored.
		a.findViewById(R.id.rlDisableWhenSilentSetting).performClick();
		assertEquals(0, CF.readDataInt(a, SysConstraint.KEY_DISABLE_WHEN_SILENT, -1));
		assertEquals("Disabled", text(a, R.id.txtDisableWhenSilentSettingDetail));
		assertColor(R.color.btn_blue_text_color, view(a, R.id.txtDisableWhenSilentSettingDetail));
	}

	/** Sets the flash screen opened from the row: off, speed 45, 3 blinks. */
	private FlashActivity setFlash(int row) {
		// The checkbox starts checked by default, so one click turns it off; progress 44 and 2
		// become speed 45 and 3 blinks after the +1 shift.
		FlashActivity f = open(row, FlashActivity.class);
		((CheckBox) f.findViewById(R.id.chkOnOff)).performClick();
		((SeekBar) f.findViewById(R.id.sbSpeed)).setProgress(44);
		((SeekBar) f.findViewById(R.id.sbBlinkTimes)).setProgress(2);
		back();
		return f;
	}

	@Test
	public void notificationFlashSettingsAreSavedAndShown() {
		MainActivity a = launch();
		FlashActivity f = setFlash(R.id.rlNotificationSetting);
		assertEquals("Notification flash", text(f, R.id.txtTitle));
		assertEquals("Speed: 45/100", text(f, R.id.txtSpeed));
		// The row detail puts Off first and turns red once the kind is off.
		assertEquals("Off - Speed: 45/100 - Blink times: 3", text(a, R.id.txtNotificationSettingDetail));
		assertColor(R.color.btn_red_text_color, view(a, R.id.txtNotificationSettingDetail));
		// 45 on the screen is stored as speed 5, from (45 + 9) / 10.
		assertEquals(5, CF.readDataInt(a, SysConstraint.KEY_NOTIFICATION_FLASH_SPEED, -1));
		assertEquals("On - Speed: 100/100 - Blink times: 5", text(a, R.id.txtMessageSettingDetail));
	}

	@Test
	public void messageFlashSettingsAreStoredApart() {
		MainActivity a = launch();
		FlashActivity f = setFlash(R.id.rlMessageSetting);
		assertEquals("Message flash", text(f, R.id.txtTitle));
		assertEquals("Off - Speed: 45/100 - Blink times: 3", text(a, R.id.txtMessageSettingDetail));
		// The message screen writes only the _MESS keys, read back here with a default of -1.
		assertEquals(0, CF.readDataInt(a, SysConstraint.KEY_NOTIFICATION_FLASH_ON_OFF_MESS, -1));
		assertEquals(5, CF.readDataInt(a, SysConstraint.KEY_NOTIFICATION_FLASH_SPEED_MESS, -1));
		assertEquals(3, CF.readDataInt(a, SysConstraint.KEY_NOTIFICATION_FLASH_BLINK_TIME_MESS, -1));
		assertEquals("On - Speed: 100/100 - Blink times: 5", text(a, R.id.txtNotificationSettingDetail));
	}

	@Test
	public void batteryThresholdIsSavedAndShown() {
		MainActivity a = launch();
		BatterySetting b = open(R.id.rlBatterySetting, BatterySetting.class);
		((SeekBar) b.findViewById(R.id.sbBattery)).setProgress(30);
		back();
		// Battery progress is stored as it is, with no offset, unlike the flash bars.
		assertEquals(30, CF.readDataInt(a, SysConstraint.KEY_BATTERY_BELOW_PERCENT, -1));
		assertEquals("No flash when the battery is below (%): 30", text(a, R.id.txtBatterySettingDetail));
	}

	@Test
	public void aboutShowsNameAndText() {
		launch();
		AboutActivity about = open(R.id.imgAbout, AboutActivity.class);
		assertEquals("Flash Notification", text(about, R.id.txtTitle));
		assertTrue(text(about, R.id.txtContent).startsWith("Blinks the camera flash"));
	}

	/**
	 * Searches the view tree depth first for a TextView whose text equals the given string; other
	 * views without children never match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void doubleBackQuits() {
		MainActivity a = launch();
		a.onBackPressed();
		// Idling the main looper lets the toast be added to the window manager, whose view trees
		// are then searched for its text.
		shadowOf(a.getMainLooper()).idle();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		boolean toast = false;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			toast |= shows(v, "Press back again to quit");
		}
		assertTrue(toast);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void storedValuesOtherThanZeroOrOneLeaveLabels() {
		CF.writeData(context, SysConstraint.KEY_ON_OFF, 2);
		CF.writeData(context, SysConstraint.KEY_DISABLE_WHEN_VIBRATE, 2);
		CF.writeData(context, SysConstraint.KEY_NOTIFICATION_FLASH_ON_OFF, 2);
		MainActivity a = launch();
		assertEquals("", text(a, R.id.txtOnOff));
		assertEquals("", text(a, R.id.txtDisableWhenVibrateSettingDetail));
		// With value 2 the On/Off prefix and its separator are left out, while speed and blinks
		// still show.
		assertEquals("Speed: 100/100 - Blink times: 5", text(a, R.id.txtNotificationSettingDetail));
		a.findViewById(R.id.rlOnOff).performClick();
		// A click on the master switch leaves 2 in place instead of flipping it, so toggling acts
		// only on 0 and 1.
		assertEquals(2, CF.readDataInt(a, SysConstraint.KEY_ON_OFF, -1));
		assertEquals("", text(a, R.id.txtOnOff));
	}
}
