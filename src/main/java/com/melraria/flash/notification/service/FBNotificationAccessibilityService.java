/*
 * Watches accessibility events and, for events from two app packages, starts the matching flash
 * service after checking settings read through CF: the ringer-mode opt-outs, a battery threshold,
 * and a master switch plus a per-type switch. Events from the katana package restart
 * FBNotificationCamService. Events from the orca package do so only when the event's parcelable
 * text contains "pri=1"; they then restart FBMessNotificationCamService and post a notification
 * with localized text. Each service counts as running when ActivityManager lists its class name,
 * and the start and stop helpers check this first. Any exception during an event is swallowed, and
 * that event is dropped.
 */
package com.melraria.flash.notification.service;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcelable;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.melraria.flash.notification.utils.CF;

public class FBNotificationAccessibilityService extends AccessibilityService {
	
	/**
	 * Scans every running service for FBMessNotificationCamService's class name;
	 * startFBMessageCamService skips its start while this returns true.
	 */
	private boolean isFBNotificationMessageServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (FBMessNotificationCamService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private void stopFBNotificationService(Context context) {
		if (isFBNotificationServiceRunning(context)){
			try {
				Intent intent = new Intent(context, FBNotificationCamService.class);
				context.stopService(intent);
			} catch (Exception e) {
			}
		}
	}
	
	private void startFBNotificationService(Context context) {
		if (!isFBNotificationServiceRunning(context)){
			try {
				Intent intent = new Intent(context, FBNotificationCamService.class);
				context.startService(intent);
			} catch (Exception e) {
			}
		}
	}
	
	private boolean isFBNotificationServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (FBNotificationCamService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private void stopFBMessageCamService(Context context) {
		if (isFBNotificationMessageServiceRunning(context)){
			try {
				Intent intent = new Intent(context, FBMessNotificationCamService.class);
				context.stopService(intent);
			} catch (Exception e) {
			}
		}
	}
	
	private void startFBMessageCamService(Context context) {
		if (!isFBNotificationMessageServiceRunning(context)){
			try {
				Intent intent = new Intent(context, FBMessNotificationCamService.class);
				context.startService(intent);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
			// A null package name here, or null parcelable data further down, throws into the
			// outer catch, so no service starts for that event.
			String packageName = event.getPackageName().toString();
			Parcelable parcelData = event.getParcelableData();

			Log.d("SAC", "Package Name: " + packageName);
			
			if (packageName.equals("com.facebook.katana")) {
				//disable when silent
				int disable_when_silent = CF.readDataInt(getApplicationContext(), "KEY_DISABLE_WHEN_SILENT", 0);
				//disable when vibrate
				int disable_when_vibrate = CF.readDataInt(getApplicationContext(), "KEY_DISABLE_WHEN_VIBRATE", 0);
				AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				int currentRingerMode = audioManager.getRingerMode();
				
				// Each opt-out returns only when the ringer mode matches and its setting is 1;
				// with the default 0 both checks are ignored.
				if (currentRingerMode == AudioManager.RINGER_MODE_SILENT && disable_when_silent == 1) return;
				if (currentRingerMode == AudioManager.RINGER_MODE_VIBRATE && disable_when_vibrate == 1) return;
				
				//check battery before doing it
				int int_batt_Below = CF.readDataInt(getApplicationContext(), "KEY_BATTERY_BELOW_PERCENT", 0);
				int curBattLev = CF.getCurrentBatteryLevel(getApplicationContext());
				// Returns when the level is below the stored threshold, e.g. threshold 20 and
				// level 15; the default 0 lets any non-negative level pass, and a stored -100
				// skips the check.
				if (curBattLev < int_batt_Below && int_batt_Below != -100) return;
				
				String content = parcelData.toString();
				Log.d("SAC", "Content " + content);
				
				// KEY_ON_OFF defaults to 0 and the per-type switch to 1, so nothing flashes until
				// KEY_ON_OFF is stored as 1.
				if (CF.readDataInt(getApplicationContext(), "KEY_ON_OFF", 0) == 1) {
					if (CF.readDataInt(getApplicationContext(), "KEY_NOTIFICATION_FLASH_ON_OFF", 1) == 1) {
						// A running instance is stopped before the start request, so it goes
						// through onDestroy, which releases its camera.
						if (isFBNotificationServiceRunning(getApplicationContext())) {
							stopFBNotificationService(getApplicationContext());
						}
						startFBNotificationService(getApplicationContext());
					}
				}
			} else if (packageName.equals("com.facebook.orca")) {
				//disable when silent
				int disable_when_silent = CF.readDataInt(getApplicationContext(), "KEY_DISABLE_WHEN_SILENT", 0);
				//disable when vibrate
				int disable_when_vibrate = CF.readDataInt(getApplicationContext(), "KEY_DISABLE_WHEN_VIBRATE", 0);
				AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				int currentRingerMode = audioManager.getRingerMode();
				
				if (currentRingerMode == AudioManager.RINGER_MODE_SILENT && disable_when_silent == 1) return;
				if (currentRingerMode == AudioManager.RINGER_MODE_VIBRATE && disable_when_vibrate == 1) return;
				
				//check battery before doing it
				int int_batt_Below = CF.readDataInt(getApplicationContext(), "KEY_BATTERY_BELOW_PERCENT", 0);
				int curBattLev = CF.getCurrentBatteryLevel(getApplicationContext());
				if (curBattLev < int_batt_Below && int_batt_Below != -100) return;
				
				String content = parcelData.toString();
				Log.d("SAC", "Content " + content);
				
				// Only orca events whose parcelable data text contains "pri=1" go on to flash and
				// notify.
				if (content.contains("pri=1")){
					if (CF.readDataInt(getApplicationContext(), "KEY_ON_OFF", 0) == 1) {
						if (CF.readDataInt(getApplicationContext(), "KEY_NOTIFICATION_FLASH_ON_OFF_MESS", 1) == 1) {
							if (isFBNotificationMessageServiceRunning(getApplicationContext())) {
								stopFBMessageCamService(getApplicationContext());
							}
							startFBMessageCamService(getApplicationContext());
							
							// The stored language name, "english.properties" by default, is passed
							// to CF.getLanguageValue with each text key.
							String curLang = CF.readDataString(getApplicationContext(), "KEY_LANG", "english.properties"); 
							CF.showNotification	(
																			getApplicationContext(), 
																			CF.getLanguageValue(getApplicationContext(), "click_to_stop_flash", curLang), 
																			CF.getLanguageValue(getApplicationContext(), "application_name", curLang), 
																			CF.getLanguageValue(getApplicationContext(), "click_to_stop_flash", curLang)
										);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Nothing to stop here: each event is handled synchronously in onAccessibilityEvent, and the
	 * flashing runs in the started services.
	 */
	@Override
	public void onInterrupt() {		
	}
}
