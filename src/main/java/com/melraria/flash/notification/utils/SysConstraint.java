/*
 * Constants shared by the app. They give the name of the single preferences file that every CF
 * read and write uses, the accessibility service component that isAccessibilityEnabled looks for,
 * asset names for language files and fonts, and preference keys. The string of each key equals its
 * field name.
 */
package com.melraria.flash.notification.utils;

public class SysConstraint {
	public static final String KEY = "KEY";
	/**
	 * Written as package/class, the form in which Settings.Secure lists enabled services.
	 */
	public static final String ACCESSIBILITY_SERVICE = "com.melraria.flash.notification.fb/com.melraria.flash.notification.service.FBNotificationAccessibilityService";

	/**
	 * Asset file names passed to CF.getLanguageValue.
	 */
	public static final String LANG_VIETNAMESE = "vietnamese.properties";
	public static final String LANG_ENGLISH = "english.properties";

	public static final String KEY_LANG = "KEY_LANG";
	public static final String KEY_NOTIFICATION_FLASH_ON_OFF = "KEY_NOTIFICATION_FLASH_ON_OFF";
	public static final String KEY_NOTIFICATION_FLASH_ON_OFF_MESS = "KEY_NOTIFICATION_FLASH_ON_OFF_MESS";

	public static final String KEY_NOTIFICATION_FLASH_BLINK_TIME = "KEY_NOTIFICATION_FLASH_BLINK_TIME";
	public static final String KEY_NOTIFICATION_FLASH_BLINK_TIME_MESS = "KEY_NOTIFICATION_FLASH_BLINK_TIME_MESS";

	public static final String KEY_NOTIFICATION_FLASH_SPEED = "KEY_NOTIFICATION_FLASH_SPEED";
	public static final String KEY_NOTIFICATION_FLASH_SPEED_MESS = "KEY_NOTIFICATION_FLASH_SPEED_MESS";

	public static final String KEY_NOTIFICATION_FLASH_SPEED_VIEW = "KEY_NOTIFICATION_FLASH_SPEED_VIEW";
	public static final String KEY_NOTIFICATION_FLASH_SPEED_VIEW_MESS = "KEY_NOTIFICATION_FLASH_SPEED_VIEW_MESS";

	public static final String KEY_ON_OFF = "KEY_ON_OFF";
	public static final String KEY_DISABLE_WHEN_SILENT = "KEY_DISABLE_WHEN_SILENT";
	public static final String KEY_DISABLE_WHEN_VIBRATE = "KEY_DISABLE_WHEN_VIBRATE";

	public static final String KEY_BATTERY_BELOW_PERCENT = "KEY_BATTERY_BELOW_PERCENT";

	/**
	 * Paths under assets passed to CF.setFont.
	 */
	public static final String FONT_ROBOTO_LIGHT = "font/Roboto-Light.ttf";
	public static final String FONT_ALEO_BOLD = "font/Aleo-Bold.otf";
}
