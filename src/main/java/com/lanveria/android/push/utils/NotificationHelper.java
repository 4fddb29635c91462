/*
 * Posts one notification per push message; tapping it starts LanveriaNotificationClickService with
 * that message. It also keeps a running count, shown both as the notification number and as the
 * icon badge.
 */
package com.lanveria.android.push.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanveria.android.push.bean.LanveriaPushMessage;
import com.lanveria.android.push.main.LanveriaNotificationClickService;

public class NotificationHelper
{
	private static final String CHANNEL_ID = "lanveria_push";
	/** Messages shown since the app was last opened; the icon's badge shows it. */
	public static int MESSAGE_COUNT = 0;

	public static void showNotification(Context context, LanveriaPushMessage msg)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Creating a channel that already exists only updates its name, so this call can run
			// for every message.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent click = new Intent(context, LanveriaNotificationClickService.class);
		click.putExtra("message", msg);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		// The message id, cast to int, serves as both the request code and the notification id. A
		// message with the same id therefore replaces the earlier notification and its intent
		// (FLAG_UPDATE_CURRENT). The cast keeps the low 32 bits, so msgid 4294967301 becomes 5.
		PendingIntent pi = PendingIntent.getService(context, (int) msg.getMsgid(), click, flags);
		MESSAGE_COUNT++;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(msg.getTitle())
				.setContentText(msg.getText())
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setNumber(MESSAGE_COUNT);
		nm.notify((int) msg.getMsgid(), builder.build());
		AppBadgeUtils.setBadgeCount(context, MESSAGE_COUNT);
	}
}
