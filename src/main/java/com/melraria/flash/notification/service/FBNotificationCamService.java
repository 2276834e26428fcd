/*
 * Same blink service as FBMessNotificationCamService, but it reads the
 * KEY_NOTIFICATION_FLASH_SPEED and KEY_NOTIFICATION_FLASH_BLINK_TIME settings and keeps its own
 * static cam and flash thread. A start while the thread is alive leaves the camera to that thread.
 * When the loop ends, the thread cancels notification 8881, releases the camera and stops the
 * service.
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

public class FBNotificationCamService extends Service {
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
			int value = CF.readDataInt(mContext, "KEY_NOTIFICATION_FLASH_SPEED", 10);
			// Speed 10, the default, gives (11 - 10) * 100 = 100 ms on and 100 ms off; speed 1
			// gives 1000 ms each.
			time = (11 - value) * 100;
			
			
			int time_blink = CF.readDataInt(mContext, "KEY_NOTIFICATION_FLASH_BLINK_TIME", 5);
			
			while(true) {
				// With the default blink time 5, i runs from 0 to 5, so the torch blinks 6 times.
				if (i > time_blink) break;
				// The camera is opened on the first cycle and reopened only if cam is null; if the
				// open fails, the torch step below throws and is swallowed.
				if (i == 0 || FBNotificationCamService.cam == null) {
					try {
						FBNotificationCamService.cam = Camera.open();
						p = FBNotificationCamService.cam.getParameters();
					} catch (Exception e) {
					}
				}
				
				try {
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					FBNotificationCamService.cam.setParameters(p);
					Thread.sleep(time);
				} catch(Exception e) {
				} finally {
					try {
						p.setFlashMode(Parameters.FLASH_MODE_OFF);
						FBNotificationCamService.cam.setParameters(p);
						Thread.sleep(time);
					} catch (Exception e1) {
					}
				}
				
				// startPreview is called only once, after the first on/off cycle.
				if (i == 0) {
					try {
						FBNotificationCamService.cam.startPreview();
					} catch (Exception e) {
					}
				}
				i++;		
			}
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(8881);
			flashLightOff(mContext);
			stopService();
		}
	}
}
