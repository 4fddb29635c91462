/*
 * Sets this app's badge number through a launcher content provider call, which identifies the app
 * by its package and its launch activity class.
 */
package com.lanveria.android.push.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppBadgeUtils
{
	/** Sets the number on the app's icon through the Huawei launcher's badge call. */
	public static void setBadgeCount(Context context, int count)
	{
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Without a launch activity there is no class to name, so nothing is sent.
		if (launch == null || launch.getComponent() == null)
		{
			return;
		}
		Bundle extra = new Bundle();
		extra.putString("package", context.getPackageName());
		extra.putString("class", launch.getComponent().getClassName());
		extra.putInt("badgenumber", count);
		try
		{
			context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
		} catch (Exception e)
		{
			LogUtil.debug("AppBadgeUtils setBadgeCount failed: " + e);
		}
	}

	public static void clearBadge(Context context)
	{
		// Also resets the count that NotificationHelper increments, so the next notification shows
		// a badge of 1 instead of continuing the old count.
		NotificationHelper.MESSAGE_COUNT = 0;
		setBadgeCount(context, 0);
	}
}
