/*
 * Builds notifications that open a PendingIntent when tapped. On Android 8 and later it first
 * registers the app's single channel, because a notification without a channel is not shown there.
 */
package com.selsatec.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.renvovan.rainbowchat.R;

/**
 * Notification helpers.
 */
public class NotificationHelper
{
	public static class NotificationCreator
	{
		/** the channel every notification of the app goes to (Android 8 and later) */
		private static final String CHANNEL_ID = "default";

		public static NotificationManager getNotificationManager(Context context)
		{
			return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		/**
		 * A notification that opens contentIntent when tapped.
		 */
		public static Notification createNotification(Context context, PendingIntent contentIntent, String title, String text, int iconResId)
		{
			Notification.Builder b;
			// The channel is created on every call, but creating one whose id already exists does
			// not add a second one; before Android 8 there are no channels, so the plain builder
			// is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				getNotificationManager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID
						, context.getString(R.string.widget_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
				b = new Notification.Builder(context, CHANNEL_ID);
			}
			else
				b = new Notification.Builder(context);
			return b.setSmallIcon(iconResId).setContentTitle(title).setContentText(text)
					.setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).build();
		}
	}
}
