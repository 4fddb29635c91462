/*
 * Reads app state from ActivityManager in two ways: whether this app's process is in the
 * foreground, and whether any task has a base activity from a given package.
 */
package com.lanveria.android.push.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStateUtils
{
	public static boolean isAppForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
			// A process matches only when its name equals the package name, so only the app's main
			// process counts. If no entry matches, the app reads as not in the foreground.
			if (process.processName.equals(context.getPackageName()))
			{
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** Whether a task of the package still holds activities. */
	public static boolean isAppRunning(Context context, String packageName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(Integer.MAX_VALUE))
		{
			if (task.baseActivity != null && task.baseActivity.getPackageName().equals(packageName))
			{
				return true;
			}
		}
		return false;
	}
}
