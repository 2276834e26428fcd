/*
 * Robolectric tests that feed notification events to the accessibility service, check which flash
 * service it starts, and then run that service until it stops. deliver builds the event and
 * returns the started service's intent or null. blink drives a started service while it watches
 * the static camera field. Each test varies the preferences, ringer mode or battery level that
 * decide whether a flash starts, starting from the state the @Before method sets.
 */
package com.melraria.flash.notification.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.melraria.flash.notification.fb.MainActivity;
import com.melraria.flash.notification.fb.StopFlashActivity;
import com.melraria.flash.notification.utils.CF;
import com.melraria.flash.notification.utils.SysConstraint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Events handed to the accessibility service, the flash services, the stop. */
@RunWith(RobolectricTestRunner.class)
public class FlashServiceTest {

	/**
	 * The two package names the service listens to: events from KATANA start the notification
	 * flash and events from ORCA start the message flash.
	 */
	private static final String KATANA = "com.facebook.katana";
	private static final String ORCA = "com.facebook.orca";

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void deviceWithFlashAndBattery() {
		// Declares a camera flash, an 80% battery and the master switch on, so every test starts
		// where a flash is allowed.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		battery(80);
		CF.writeData(app, SysConstraint.KEY_ON_OFF, 1);
	}

	private void battery(int level) {
		// Sent sticky so that the level stays readable after the broadcast; a later call replaces
		// it.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level));
	}

	/** Hands the event to the service as the system does; returns the service it started. */
	private Intent deliver(String packageName, Parcelable data) {
		// Uses the one event type that the service's config declares, as the first flash test
		// checks.
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		event.setParcelableData(data);
		// A new service instance handles each event, and getNextStartedService takes the intent
		// off the queue, so each call sees only what its own event started.
		Robolectric.setupService(FBNotificationAccessibilityService.class).onAccessibilityEvent(event);
		return shadowOf(app).getNextStartedService();
	}

	private static Bundle orcaMessage(int pri) {
		Bundle message = new Bundle();
		// With value 1 the message starts a flash; with 2 it is dropped.
		message.putInt("pri", pri);
		return message;
	}

	/**
	 * Runs the started service until it stops itself, with a second start once the torch is seen:
	 * the camera lit first is the one off and released at the end.
	 */
	private void blink(Class<? extends Service> type, Intent started) throws Exception {
		// Checks that the manifest maps the intent to the expected service class before running
		// it.
		assertEquals(type.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		// The static cam field may still hold a camera from an earlier run; recording it keeps
		// that camera from counting as lit.
		Camera before = ReflectionHelpers.getStaticField(type, "cam");
		ServiceController<? extends Service> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
		Service service = controller.get();
		Camera lit = null;
		// A ten-second deadline keeps a service that never stops itself from hanging the test; the
		// asserts below then fail.
		long end = System.currentTimeMillis() + 10000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Camera cam = ReflectionHelpers.getStaticField(type, "cam");
			if (lit == null && cam != before && Parameters.FLASH_MODE_TORCH.equals(cam.getParameters().getFlashMode())) {
				lit = cam;
				// A second start while the torch is on must not leave a different camera in the
				// field at the end.
				controller.startCommand(0, 2);
			}
			Thread.sleep(5);
		}
		assertNotNull(lit);
		assertTrue(shadowOf(service).isStoppedBySelf());
		Camera cam = ReflectionHelpers.getStaticField(type, "cam");
		assertSame(lit, cam);
		assertTrue(shadowOf(cam).isReleased());
		assertEquals(Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
	}

	@Test
	public void notificationBlinksTheFlashThenStops() throws Exception {
		ResolveInfo bound = app.getPackageManager().resolveService(new Intent(AccessibilityService.SERVICE_INTERFACE)
				.setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, bound.serviceInfo.permission);
		// The constructor that takes a ResolveInfo is not public, so it is called by reflection;
		// it reads the service's meta-data config.
		AccessibilityServiceInfo info = ReflectionHelpers.callConstructor(AccessibilityServiceInfo.class,
				ClassParameter.from(ResolveInfo.class, bound), ClassParameter.from(Context.class, app));
		assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
		assertArrayEquals(new String[] { KATANA, ORCA }, info.packageNames);

		// Speed 6 blinks at (11 - 6) x 100 = 500 ms, by the rule the flash screen states.
		CF.writeData(app, SysConstraint.KEY_NOTIFICATION_FLASH_SPEED, 6);
		CF.writeData(app, SysConstraint.KEY_NOTIFICATION_FLASH_BLINK_TIME, 0);
		// A notification with id 8881 posted beforehand must be gone after the run.
		notifications.notify(8881, new Notification());
		blink(FBNotificationCamService.class, deliver(KATANA, new Notification()));
		assertNull(shadowOf(notifications).getNotification(8881));
	}

	@Test
	public void messageBlinksTheFlashAndPostsStopNotification() throws Exception {
		CF.writeData(app, SysConstraint.KEY_NOTIFICATION_FLASH_SPEED_MESS, 6);
		CF.writeData(app, SysConstraint.KEY_NOTIFICATION_FLASH_BLINK_TIME_MESS, 0);
		Intent started = deliver(ORCA, orcaMessage(1));
		// The message path posts its stop notification, id 8881, as soon as the event arrives,
		// before the service has run.
		Notification posted = shadowOf(notifications).getNotification(8881);
		assertEquals("Click to stop the flash", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Click to stop the flash", posted.tickerText.toString());

		blink(FBMessNotificationCamService.class, started);
		assertNull(shadowOf(notifications).getNotification(8881));
	}

	@Test
	public void tappingTheNotificationStopsTheFlash() {
		assertNotNull(deliver(ORCA, orcaMessage(1)));
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(8881).contentIntent).getSavedIntent();
		assertEquals(StopFlashActivity.class.getName(), tapped.getComponent().getClassName());
		// Both flash services are listed as running, and the stop screen is expected to stop them
		// in this order.
		List<RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> type : new Class<?>[] { FBNotificationCamService.class, FBMessNotificationCamService.class }) {
			RunningServiceInfo info = new RunningServiceInfo();
			info.service = new ComponentName(app, type);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);

		StopFlashActivity stop = Robolectric.buildActivity(StopFlashActivity.class, tapped).setup().get();
		assertNull(shadowOf(notifications).getNotification(8881));
		assertEquals(FBNotificationCamService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(FBMessNotificationCamService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent reopened = shadowOf(stop).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
		// After stopping the services, the main screen is reopened in a fresh task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, reopened.getFlags());
	}

	@Test
	public void ringerModeWithItsFlagSuppressesTheFlash() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Silent mode alone does not suppress the flash; only with its flag set are both kinds
		// dropped.
		assertNotNull(deliver(KATANA, new Notification()));
		CF.writeData(app, SysConstraint.KEY_DISABLE_WHEN_SILENT, 1);
		assertNull(deliver(KATANA, new Notification()));
		assertNull(deliver(ORCA, orcaMessage(1)));

		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// The silent flag does not cover vibrate mode; the vibrate flag does, for both kinds.
		assertNotNull(deliver(ORCA, orcaMessage(1)));
		CF.writeData(app, SysConstraint.KEY_DISABLE_WHEN_VIBRATE, 1);
		assertNull(deliver(ORCA, orcaMessage(1)));
		assertNull(deliver(KATANA, new Notification()));
	}

	@Test
	public void lowBatteryAndSwitchesOffSuppressTheFlash() {
		CF.writeData(app, SysConstraint.KEY_BATTERY_BELOW_PERCENT, 50);
		battery(40);
		assertNull(deliver(KATANA, new Notification()));
		assertNull(deliver(ORCA, orcaMessage(1)));
		// At exactly the threshold the flash starts, so only a level strictly below it suppresses.
		battery(50);
		assertNotNull(deliver(KATANA, new Notification()));

		CF.writeData(app, SysConstraint.KEY_NOTIFICATION_FLASH_ON_OFF, 0);
		assertNull(deliver(KATANA, new Notification()));
		// The per-kind switches are separate: with the notification switch off, a message still
		// flashes.
		assertNotNull(deliver(ORCA, orcaMessage(1)));
		CF.writeData(app, SysConstraint.KEY_NOTIFICATION_FLASH_ON_OFF_MESS, 0);
		assertNull(deliver(ORCA, orcaMessage(1)));

		CF.writeData(app, SysConstraint.KEY_NOTIFICATION_FLASH_ON_OFF, 1);
		// The master switch at 0 suppresses the flash even with the kind's own switch on.
		CF.writeData(app, SysConstraint.KEY_ON_OFF, 0);
		assertNull(deliver(KATANA, new Notification()));
	}

	@Test
	public void eventsWithoutWhatTheyNeedAreDropped() {
		// Each case lacks something the service checks (pri 1, a package, or parcelable data), and
		// none of them posts a notification.
		assertNull(deliver(ORCA, orcaMessage(2)));
		assertNull(deliver(null, new Notification()));
		assertNull(deliver(KATANA, null));
		assertNull(deliver(ORCA, null));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
