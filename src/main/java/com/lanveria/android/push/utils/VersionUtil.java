package com.lanveria.android.push.utils;

import android.os.Build;

public class VersionUtil
{
	/** Android 10 and up: scoped storage, so the database goes in the app's own external folder. */
	public static boolean isHighVersion()
	{
		return Build.VERSION.SDK_INT >= 29;
	}
}
