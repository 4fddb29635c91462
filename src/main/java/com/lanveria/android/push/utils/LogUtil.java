/*
 * Writes log lines under one tag, joining the varargs with spaces. Debug lines appear only after
 * setDebugMode(true), while info and error lines are always written.
 */
package com.lanveria.android.push.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil
{
	private static final String TAG = "LanveriaPush";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean isDebug)
	{
		debugMode = isDebug;
	}

	public static void debug(String... msgs)
	{
		if (debugMode)
		{
			Log.d(TAG, TextUtils.join(" ", msgs));
		}
	}

	public static void info(String... msgs)
	{
		Log.i(TAG, TextUtils.join(" ", msgs));
	}

	public static void error(String... msgs)
	{
		Log.e(TAG, TextUtils.join(" ", msgs));
	}
}
