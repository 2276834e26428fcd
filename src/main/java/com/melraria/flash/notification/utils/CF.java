/*
 * Static helpers used across the app. They check whether the app's accessibility service is on and
 * whether the device has a camera flash, and read keyed strings from properties files in assets.
 * They also build MediaPlayer objects from files or assets, read the battery level, keep settings
 * in one SharedPreferences file, show dialogs and notifications, set fonts, vibrate, and test
 * whether the current time lies in a daily window. The methods hold no state of their own; shared
 * state lives only in the preferences file named by SysConstraint.KEY and in the system services
 * they call. Players they return belong to the caller, who must release them.
 */
package com.melraria.flash.notification.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melraria.flash.notification.fb.MainActivity;
import com.melraria.flash.notification.fb.R;
import com.melraria.flash.notification.fb.StopFlashActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Suppresses the lint warning for SimpleDateFormat built without a locale, as isNowBetweenHours
 * does.
 */
@SuppressLint("SimpleDateFormat")
public class CF {

	/**
	 * True only when accessibility is switched on globally and the colon-separated list of enabled
	 * services contains SysConstraint.ACCESSIBILITY_SERVICE, compared ignoring case; a missing
	 * ACCESSIBILITY_ENABLED setting leaves the flag at 0 and gives false.
	 */
	public static boolean isAccessibilityEnabled(Context context) {
		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = android.provider.Settings.Secure.getInt(
					context.getContentResolver(),
					android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {

		}

		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
				':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			// The list setting can be absent even with accessibility on, in which case the method
			// falls through to false.
			if (settingValue != null) {
				splitter.setString(settingValue);
				while (splitter.hasNext()) {
					String accessibilityService = splitter.next();

					if (accessibilityService
							.equalsIgnoreCase(SysConstraint.ACCESSIBILITY_SERVICE)) {
						return true;
					}
				}
			}

		}

		return false;
	}

	public static boolean hasFlash(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * Opens the named asset as a properties file on every call and returns the value for key, or
	 * null when the key is missing or the asset can't be read; file is an asset name such as
	 * SysConstraint.LANG_ENGLISH.
	 */
	public static String getLanguageValue(Context context, String key,
			String file) {
		Resources res = context.getResources();
		AssetManager am = res.getAssets();

		String result = null;
		InputStream is = null;

		try {
			is = am.open(file);

			// Load the properties file from assets
			Properties pty = new Properties();
			pty.load(is);

			result = pty.getProperty(key);
		} catch (IOException e) {
			System.err.println("Failed to open microlog property file");
			e.printStackTrace();
		} finally {
			// If am.open failed, is is still null, and the exception from this close call is
			// swallowed here.
			try {
				is.close();
			} catch (Exception e) {

			}
		}

		return result;
	}

	/**
	 * Builds a player for a file on storage by opening it, handing its descriptor to the player
	 * and preparing synchronously. Returns null, after releasing the player, when the file can't
	 * be opened or prepare fails; otherwise returns a prepared player that the caller must stop
	 * and release.
	 */
	public static MediaPlayer playSoundFromSd(Context context, String path,
			boolean loop, boolean start, boolean raiseVolumeMax) {

		// The volume is raised before any loading, so it stays at maximum even when the method
		// returns null.
		if (raiseVolumeMax) {
			raiseVolumeMax(context);
		}

		MediaPlayer mMediaPlayer = new MediaPlayer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mMediaPlayer.release();
			return null;
		}
		// Errors from setDataSource are only printed; the player then has no source, so the
		// prepare call below throws and still ends in null.
		try {
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.setLooping(loop);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The player keeps its own reference to the descriptor.
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mMediaPlayer.release();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			mMediaPlayer.release();
			return null;
		}
		if (start) {
			mMediaPlayer.start();
		}
		return mMediaPlayer;
	}

	/**
	 * Sets the music stream to its highest index with flags 0, so no volume panel or sound is
	 * shown.
	 */
	public static void raiseVolumeMax(Context context) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	/**
	 * Returns null on any failure, for example a missing asset, after releasing the player and
	 * closing the asset. openFd needs the asset to be stored uncompressed.
	 */
	public static MediaPlayer playSound(Context context, String path,
			boolean loop, boolean start, boolean raiseVolumeMax) {
		MediaPlayer mediaPlayer = null;
		AssetFileDescriptor descriptor = null;
		try {
			if (raiseVolumeMax) {
				raiseVolumeMax(context);
			}

			mediaPlayer = new MediaPlayer();

			// openFd gives a window into the packaged file, so the player needs the start offset
			// and length as well as the descriptor.
			descriptor = context.getAssets().openFd(path);
			mediaPlayer.setLooping(loop);
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();

			if (start) {
				mediaPlayer.start();
			}
			return mediaPlayer;
		} catch (Exception ex) {
			try {
				if (mediaPlayer != null) mediaPlayer.release();
				if (descriptor != null) descriptor.close();
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, which
	 * returns the last broadcast without keeping a registration. Returns EXTRA_LEVEL as stored,
	 * relative to EXTRA_SCALE and not rescaled; -1 if that extra is absent; or -100 if anything
	 * throws, such as a null intent.
	 */
	public static int getCurrentBatteryLevel(Context co) {
		int level = -100;
		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = co.registerReceiver(null, ifilter);

			level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			Log.d("SAC", level + "");
		} catch (Exception ex) {
			Log.d("SAC", "EXCEPTION " + ex.getMessage());
			level = -100;
		}
		return level;
	}

	/**
	 * All read and write helpers share the one preferences file named SysConstraint.KEY; reading a
	 * key that was stored with a different type throws ClassCastException.
	 */
	public static int readDataInt(Context co, String key, int def) {
		SharedPreferences pre = co.getSharedPreferences(SysConstraint.KEY,
				Context.MODE_MULTI_PROCESS);
		return pre.getInt(key, def);
	}

	/**
	 * Locale.US fixes English names, such as "Monday", whatever the device language; the day comes
	 * from the default time zone.
	 */
	public static String getWeekDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
		Calendar c = Calendar.getInstance();
		return sdf.format(c.getTime());
	}

	public static String readDataString(Context co, String key, String def) {
		SharedPreferences pre = co.getSharedPreferences(SysConstraint.KEY,
				Context.MODE_MULTI_PROCESS);
		return pre.getString(key, def);
	}

	public static long readDataLong(Context co, String key, long def) {
		SharedPreferences pre = co.getSharedPreferences(SysConstraint.KEY,
				Context.MODE_MULTI_PROCESS);
		return pre.getLong(key, def);
	}

	/**
	 * commit writes synchronously on the calling thread, and its success result is ignored.
	 */
	public static void writeData(Context co, String key, int data) {
		SharedPreferences pre = co.getSharedPreferences(SysConstraint.KEY,
				Context.MODE_MULTI_PROCESS);
		pre.edit().putInt(key, data).commit();
	}

	public static void writeData(Context co, String key, String data) {
		SharedPreferences pre = co.getSharedPreferences(SysConstraint.KEY,
				Context.MODE_MULTI_PROCESS);
		pre.edit().putString(key, data).commit();
	}

	public static void writeData(Context co, String key, long data) {
		SharedPreferences pre = co.getSharedPreferences(SysConstraint.KEY,
				Context.MODE_MULTI_PROCESS);
		pre.edit().putLong(key, data).commit();
	}

	/**
	 * The button's listener does nothing, so clicking it only dismisses the dialog; co must be
	 * able to host a dialog, such as an Activity.
	 */
	public static void alert(Context co, String header, String content,
			String btn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(co);
		builder.setTitle(header)
				.setMessage(content)
				.setNegativeButton(btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts under the fixed id 8881, so each call replaces the previous notification; tapping it
	 * opens StopFlashActivity.
	 */
	public static void showNotification(Context context, String ticker,
			String title, String message) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent(context, StopFlashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification notification = new Notification.Builder(context.getApplicationContext())
				.setSmallIcon(icon).setTicker(ticker).setWhen(when).setContentTitle(title)
				.setContentText(message).setContentIntent(contentIntent).build();
		// Assigning flags replaces any flags the builder set rather than adding to them.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(8881, notification);
	}

	/**
	 * Works like showNotification but uses id 6788, opens MainActivity, and sets FLAG_NO_CLEAR so
	 * the user can't swipe the notification away; the caller can pass 6788 to cancel on the
	 * returned manager.
	 */
	public static NotificationManager showNotificationNoClear(Context context,
			String ticker, String title, String message) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification notification = new Notification.Builder(context.getApplicationContext())
				.setSmallIcon(icon).setTicker(ticker).setWhen(when).setContentTitle(title)
				.setContentText(message).setContentIntent(contentIntent).build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(6788, notification);
		return mNotificationManager;
	}

	/**
	 * Each call loads a new Typeface from the asset path, for example
	 * SysConstraint.FONT_ROBOTO_LIGHT.
	 */
	public static void setFont(AssetManager asm, TextView txt, String fontname) {
		Typeface face = Typeface.createFromAsset(asm, fontname);
		txt.setTypeface(face);
	}

	public static void setFont(AssetManager asm, EditText txt, String fontname) {
		Typeface face = Typeface.createFromAsset(asm, fontname);
		txt.setTypeface(face);

	}

	public static void setFont(AssetManager asm, Button btn, String fontname) {
		Typeface face = Typeface.createFromAsset(asm, fontname);
		btn.setTypeface(face);

	}

	/**
	 * milisecond is passed straight to Vibrator.vibrate as the duration.
	 */
	public static void vibrate(Context co, int milisecond) {
		Vibrator v = (Vibrator) co.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(milisecond);
	}

	/**
	 * Returns whether the current local time lies strictly inside the window, so a time equal to
	 * either bound gives false. Example 22:00 to 6:00 at 3:00: the end becomes day two 6:00; 3:00
	 * is before the 22:00 start, so it moves to day two and lies between them. The inputs must be
	 * decimal strings, or parseInt throws NumberFormatException.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isNowBetweenHours(String hour, String minute,
			String hourTo, String minuteTo) throws ParseException {
		boolean isGreaterThanInOneDay = false;
		int h1 = Integer.parseInt(hour);
		int h2 = Integer.parseInt(hourTo);
		// A start not before the end, such as 22:00 to 6:00 or 9:30 to 9:15, counts as a window
		// crossing midnight. The end is then parsed on the following day.
		if (h1 > h2 || (h1 == h2 && Integer.parseInt(minute) >= Integer.parseInt(minuteTo))) {
			isGreaterThanInOneDay = true;
		}

		// Seconds are fixed at 00, so only the hour and minute of each bound count.
		String fromTime = hour + ":" + minute + ":" + "00";
		String toTime = hourTo + ":" + minuteTo + ":" + "00";
		// using date time here, "13:12:00", "13:13:00"
	    DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
	    Date firstDate = formatter.parse("2000-01-01 "+fromTime);
	    Date secondDate;
	    if (isGreaterThanInOneDay) {
	    	secondDate = formatter.parse("2000-01-02 "+toTime);
	    } else {
	    	secondDate = formatter.parse("2000-01-01 "+toTime);	    	
	    }
	    
	    DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	    // Only the time of day is taken from the clock and pinned to the first fixed day, so
	    // comparisons ignore today's date.
	    Date now = formatter.parse("2000-01-01 "+dateFormat.format(new Date()));
	    // In a window crossing midnight, a time before the start falls on the following day.
	    if (isGreaterThanInOneDay && now.before(firstDate)) {
	    	now = formatter.parse("2000-01-02 "+dateFormat.format(now));
	    }
	    
	    if (now.after(firstDate) && now.before(secondDate)) {
	    	return true;
	    }
	    
	    return false;
	}

}
