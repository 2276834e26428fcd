/*
 * Blinks the camera flash in torch mode a set number of times, then cancels notification 8881,
 * releases the camera and stops the service. onStartCommand starts a MyFlashClass thread unless
 * one is alive. The thread opens the camera into the static cam field, alternates torch and off
 * with equal sleeps, and ends by calling flashLightOff and stopService on this service. onUnbind
 * and onDestroy also call flashLightOff, so cam is released on stop even while the thread is still
 * running.
 */
package com.melraria.flash.notification.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

import com.melraria.flash.notification.utils.CF;

public class FBMessNotificationCamService extends Service {
	private static Camera cam = null;
	// The blink thread that uses cam; a start while it runs leaves the camera to it.
	private static Thread flash = null;
	
	public void stopService(){
		try {
			this.stopSelf();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Every failure here is swallowed, including a null cam, and stopPreview is only tried on
	 * devices that report a flash.
	 */
	public void flashLightOff(Context ctx){		
		try {
			if(ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				cam.stopPreview();
			}
			cam.release();
		
		} catch (Exception e) {
		}		
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {		        
		if (flash == null || !flash.isAlive()) {
			flash = new MyFlashClass(this);
			flash.start();
		}
        return START_STICKY;
    }
	
	@Override
	public boolean onUnbind(Intent intent) {
		flashLightOff(this);
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		flashLightOff(this);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private class MyFlashClass extends Thread
	{
		private Context mContext =null;
		private Parameters p = null;
		int i = 0;
		
		public MyFlashClass(Context ctx) {
			mContext = ctx;
			i = 0;
		}	
		
		@Override
		public void run()
		{
			int time;
			int value = CF.readDataInt(mContext, "KEY_NOTIFICATION_FLASH_SPEED_MESS", 10);
			// A speed of 1 to 10 maps to 1000 down to 100 ms per half-cycle; the default 10 gives
			// 100 ms, so one blink takes 200 ms.
			time = (11 - value) * 100;
			
			int time_blink = CF.readDataInt(mContext, "KEY_NOTIFICATION_FLASH_BLINK_TIME_MESS", 5);

			while(true) {
				// The loop runs time_blink + 1 cycles as i goes from 0 to time_blink; the default
				// 5 gives 6 blinks, about 1.2 s at default speed.
				if (i > time_blink) break;
				// If Camera.open fails, p stays as it was, so the torch step below throws and is
				// swallowed.
				if (i == 0 || FBMessNotificationCamService.cam == null) {
					try {
						FBMessNotificationCamService.cam = Camera.open();
						p = FBMessNotificationCamService.cam.getParameters();
					} catch (Exception e1) {
					}
				}
				
				try {
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					FBMessNotificationCamService.cam.setParameters(p);
					Thread.sleep(time);
				} catch(Exception e) {
				} finally {
					try {
						p.setFlashMode(Parameters.FLASH_MODE_OFF);
						FBMessNotificationCamService.cam.setParameters(p);
						Thread.sleep(time);
					} catch (Exception e1) {
					}
				}
				
				if (i == 0) {
					try {
						FBMessNotificationCamService.cam.startPreview();							
					} catch (Exception e) {
					}
				}
				i++;		
			}
			try {
				NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(8881);
			} catch (Exception e) {
			}
			flashLightOff(mContext);
			stopService();
		}
	}
}
