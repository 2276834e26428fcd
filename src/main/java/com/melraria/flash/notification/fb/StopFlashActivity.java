/*
 * Stops the flash services and returns to the main screen. onCreate cancels notification 8881,
 * then stops FBNotificationCamService and FBMessNotificationCamService, each only if found
 * running. It then starts MainActivity in a fresh task. Each running check walks
 * ActivityManager.getRunningServices and compares full class names. Every step swallows its own
 * exceptions, so a failure in one still lets the rest run.
 */
package com.melraria.flash.notification.fb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melraria.flash.notification.service.FBMessNotificationCamService;
import com.melraria.flash.notification.service.FBNotificationCamService;

public class StopFlashActivity extends Activity {

	/**
	 * Asks for up to Integer.MAX_VALUE entries so no running service is left out, and returns true
	 * at the first matching class name.
	 */
	private boolean isFBNotificationMessageServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (FBMessNotificationCamService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * stopService is called only when the check finds the service running; errors are ignored.
	 */
	private void stopFBNotificationService(Context context) {
		if (isFBNotificationServiceRunning(context)) {
			try {
				Intent serviceIntent = new Intent(context,
						FBNotificationCamService.class);
				context.stopService(serviceIntent);
			} catch (Exception e) {
			}
		}
	}

	private boolean isFBNotificationServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (FBNotificationCamService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void stopFBMessageCamService(Context context) {
		if (isFBNotificationMessageServiceRunning(context)) {
			try {
				Intent serviceIntent = new Intent(context,
						FBMessNotificationCamService.class);
				context.stopService(serviceIntent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);

		// stop notification first
		try {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels this app's notification with id 8881 before the services are stopped.
			manager.cancel(8881);
		} catch (Exception e) {
		}

		// stop fb notification service
		stopFBNotificationService(getApplicationContext());

		// stop fb message service
		stopFBMessageCamService(getApplicationContext());

		// back to the main screen as a fresh task
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TASK works only with NEW_TASK; together they empty the task before MainActivity
		// starts, so back does not return to earlier screens.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

}
