/*
 * Handles a tap on a push notification on the IntentService worker thread. It reads the parcelable
 * message, clears the app badge, opens this app's launcher activity with the message attached, and
 * then reports the click to LanveriaPushService. Before reporting, if another package owns the
 * foreground task, it stops a LanveriaPushService running under a different package. The activity
 * launch comes before the 500 ms sleep and the top-task check.
 */
package com.lanveria.android.push.main;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lanveria.android.push.bean.LanveriaPushMessage;
import com.lanveria.android.push.utils.AppBadgeUtils;
import com.lanveria.android.push.utils.LogUtil;

import java.util.List;

public class LanveriaNotificationClickService extends IntentService
{
	public LanveriaNotificationClickService()
	{
		super("LanveriaNotificationClickService");
	}

	/**
	 * The feedback intent carries action code 109 and a bundle holding msgid. The service class is
	 * loaded by name, so a missing class is only logged.
	 */
	private void sendClickFeedback(long msgid)
	{
		SystemClock.sleep(500);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(Integer.MAX_VALUE);
		// Index 0 is the most recent task. When its top activity belongs to another package, the
		// first LanveriaPushService found under a different package is stopped, and the break
		// limits this to one.
		if (!rti.get(0).topActivity.getPackageName().equals(getPackageName()))
		{
			List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo service : rsi)
			{
				if (service.service.getClassName().equals("com.lanveria.android.push.main.LanveriaPushService") && !service.service.getPackageName().equals(getPackageName()))
				{
					Intent stopServiceIntent = new Intent();
					stopServiceIntent.setComponent(service.service);
					LogUtil.info("LanveriaNotificationClickService stopService : " + service.service.getPackageName() + "/" + service.service.getPackageName());
					stopService(stopServiceIntent);
					break;
				}
			}
		}
		try
		{
			Intent feedbackIntent = new Intent(this, Class.forName("com.lanveria.android.push.main.LanveriaPushService"));
			feedbackIntent.putExtra("startServiceAction", 109);
			Bundle params = new Bundle();
			params.putLong("msgid", msgid);
			feedbackIntent.putExtra("startServiceBundle", params);
			LogUtil.info("发送通知点击的反馈 startPushService : " + getPackageName() + "/com.lanveria.android.push.main.LanveriaPushService, msgid = " + msgid);
			startService(feedbackIntent);
		} catch (ClassNotFoundException e)
		{
			LogUtil.error("startService异常请检查sdk接入是否正常:" + e.toString());
		}
	}

	private void openLaunchActivity(LanveriaPushMessage msg)
	{
		// Scans launcher activities from the end of the list and takes the first one in this
		// package. If none matches, the component gets an empty class name.
		final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), PackageManager.MATCH_ALL);
		String activiyName = "";
		String packageName = getPackageName();
		for (int i = apps.size() - 1; i >= 0; i--)
		{
			ResolveInfo ri = apps.get(i);
			Log.d("Lanveria", "info.activityInfo.packageName = " + ri.activityInfo.packageName + ",info.activityInfo.name = " + ri.activityInfo.name);
			if (packageName.equals(ri.activityInfo.packageName))
			{
				activiyName = ri.activityInfo.name;
				break;
			}
		}
		Log.d("Lanveria", "activiyName = " + activiyName);
		Intent openApp = new Intent();
		openApp.setComponent(new ComponentName(packageName, activiyName));
		openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The message is passed as its toString text, not as a parcelable.
		openApp.putExtra("message", msg.toString());
		startActivity(openApp);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		LanveriaPushMessage msg = intent.getParcelableExtra("message");
		LogUtil.info("LanveriaNotificationClickService onHandleIntent , msg = " + msg);
		AppBadgeUtils.clearBadge(getApplicationContext());
		openLaunchActivity(msg);
		sendClickFeedback(msg.getMsgid());
	}
}
