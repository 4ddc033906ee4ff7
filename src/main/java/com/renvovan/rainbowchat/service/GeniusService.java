/*
 * Keeps the app running as a foreground service with a partial wake lock. onCreate posts a
 * notification that reopens the launcher activity AppStart, moves the service to the foreground,
 * then acquires the wake lock. onDestroy removes that notification and releases the lock, so the
 * lock is held for the service's whole life. Binding returns a LocalBinder that hands in-process
 * clients this service instance directly.
 */
package com.renvovan.rainbowchat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.selsatec.android.NotificationHelper;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.AppStart;

public class GeniusService extends Service
{
	static final String TAG = GeniusService.class.getSimpleName();
	private NotificationManager mNM;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate()
	{
		this.mNM = NotificationHelper.NotificationCreator.getNotificationManager(this);

		showNotification();

		PowerManager pManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may be off; it stays held
		// until onDestroy releases it.
		this.mWakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		this.mWakeLock.acquire();

	}
	@Override
	public void onDestroy() {
        // Passing true also removes the notification that showNotification posted with
        // startForeground.
        stopForeground(true);

		// Pairs with the acquire in onCreate, which is the only place mWakeLock is assigned.
		this.mWakeLock.release();

		Log.d(GeniusService.TAG, "服务Destroy了哦！");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}

	private void showNotification()
	{
		MyApplication app = MyApplication.getInstance(this);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setClass(this, AppStart.class);
		// NEW_TASK is needed because the PendingIntent starts the activity from outside an
		// activity context; REORDER_TO_FRONT brings an existing AppStart forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

		app.getIMClientManager().getLocalUserInfo();
		String longInfoStr = app.getString(R.string.app_name3);

		Notification notification = NotificationHelper.NotificationCreator.createNotification(app, contentIntent, longInfoStr
				, app.getString(R.string.hello_notification)
				, R.drawable.notification);

		// The string resource id doubles as the notification id, and stopForeground later removes
		// the notification with that id.
		startForeground(R.string.ident_genius_services_started, notification);
	}

    /**
     * getService returns the service object itself, so this binder is only usable by clients in
     * the same process.
     */
    public class LocalBinder extends Binder
	{
    	public GeniusService getService()
		{
            return GeniusService.this;
        }
    }

    /**
     * Created once with the service, so every onBind call returns the same binder.
     */
    private final IBinder mBinder = new LocalBinder();
}
