/*
 * Broadcast receiver that keeps one LanveriaPushService alive among the apps recorded in
 * AppRecordStore, and acts only while the turn-on preference is set. A package-removed broadcast
 * deletes that package's record. Any other broadcast checks whether a LanveriaPushService of any
 * package is running; if none is, it chooses a host package and starts the service there with
 * action code 106. For ordered broadcasts, the chosen package is written as result data, and later
 * receivers that see non-empty result data skip the start, so only one receiver in the chain
 * launches the service.
 */
package com.lanveria.android.push.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanveria.android.push.dao.AppRecord;
import com.lanveria.android.push.dao.AppRecordStore;
import com.lanveria.android.push.utils.LogUtil;
import com.lanveria.android.push.utils.PrefsUtil;
import com.lanveria.android.push.utils.PushConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LanveriaPushKeepAliveReceiver extends BroadcastReceiver
{
	/**
	 * resultOrder is true for ordered broadcasts. In that case the chosen package name is passed
	 * down the chain as result data; it is null if the lookup threw before assignment. Unordered
	 * delivery only sleeps 500 ms.
	 */
	private void ensureServiceRunning(Context context, boolean resultOrder)
	{
		boolean isRunning = isServiceRunning(context);
		LogUtil.info("LanveriaPushKeepAliveReceiver ,LanveriaPushService isRunning:" + isRunning);
		if (!isRunning)
		{
			String servicePackageName = null;
			try
			{
				servicePackageName = getServicePackageName(context);
				ComponentName startServiceName = new ComponentName(servicePackageName, "com.lanveria.android.push.main.LanveriaPushService");
				Intent intentService = new Intent();
				intentService.setComponent(startServiceName);
				intentService.putExtra("startServiceAction", 106);
				context.startService(intentService);
			} catch (Exception e)
			{
				LogUtil.error("startPushService, start service error: " + e.toString());
				e.printStackTrace();
			}
			if (resultOrder)
			{
				setResultData(servicePackageName);
			} else
			{
				SystemClock.sleep(500);
			}
		}
	}

	/**
	 * Matches by class name only, so a service from any package counts as running.
	 */
	private boolean isServiceRunning(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : rsi)
		{
			if (service.service.getClassName().equals("com.lanveria.android.push.main.LanveriaPushService"))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isPackageInstalled(Context context, String packageName)
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;

		try
		{
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}

		return packageInfo != null;
	}

	/**
	 * Preference order: first a recorded package whose service is already running, then a random
	 * recorded package that is still installed, then this app. With no records at all, it
	 * broadcasts the register-package request and falls back to this app.
	 */
	private String getServicePackageName(Context context)
	{
		String servicePackageName = getRunningServicePackageName(context);
		if (TextUtils.isEmpty(servicePackageName))
		{
			servicePackageName = context.getPackageName();
			List<AppRecord> backupPackageNames = AppRecordStore.getAppRecords(context);
			if (backupPackageNames == null || backupPackageNames.isEmpty())
			{
				//发送广播，请求各应用注册包名
				Intent registIntent = new Intent("com.lanveria.android.push.registPackage");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					// Lets the broadcast reach packages that are in the stopped state.
					registIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				context.sendBroadcast(registIntent);
			} else
			{
				int packagesDataSize = backupPackageNames.size();
				// Starts at a random index and walks forward with wraparound, deleting each record
				// whose package is not installed. Example: 3 records, start index 2, package 2
				// missing, so tried becomes 1 and the index moves to 0. If all 3 are missing,
				// tried reaches 3 and this app is used.
				int randomReceiverIndex = new Random().nextInt(packagesDataSize);
				servicePackageName = backupPackageNames.get(randomReceiverIndex).getPackageName();
				int tried = 0;
				while (!isPackageInstalled(context, servicePackageName))
				{
					//如果这个应用没有安装，就依次尝试下一个
					AppRecordStore.deleteAppRecord(context, backupPackageNames.get(randomReceiverIndex));
					if (++tried == packagesDataSize)
					{
						//记录的应用都没有安装，就用本应用
						servicePackageName = context.getPackageName();
						break;
					}
					randomReceiverIndex = (randomReceiverIndex + 1) % packagesDataSize;
					servicePackageName = backupPackageNames.get(randomReceiverIndex).getPackageName();
				}
				LogUtil.info("LanveriaPushKeepAliveReceiver getServicePackageName = " + servicePackageName);
				return servicePackageName;
			}
		}
		LogUtil.info("LanveriaPushKeepAliveReceiver getServicePackageName = " + servicePackageName);
		return servicePackageName;
	}

	/**
	 * Returns the first running service whose package is in the recorded list, or an empty string,
	 * which getServicePackageName treats as no match. Any service class counts here, not only
	 * LanveriaPushService.
	 */
	private String getRunningServicePackageName(Context context)
	{
		List<String> packageNames = getServicePackageNames(context);
		LogUtil.debug("LanveriaPushKeepAliveReceiver getRunningServicePackageName packageNames.size = " + packageNames.size());
		for (String packageName : packageNames)
		{
			LogUtil.debug("LanveriaPushKeepAliveReceiver getRunningServicePackageName packageNames = " + packageName);
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
		LogUtil.debug("LanveriaPushKeepAliveReceiver getRunningServicePackageName list.size() = " + rsi.size());
		for (ActivityManager.RunningServiceInfo service : rsi)
		{
			String pkg1 = service.service.getPackageName();
			if (packageNames.contains(pkg1))
			{
				LogUtil.debug("LanveriaPushKeepAliveReceiver getRunningServicePackageName runningServiceInfo.service.getPackageName() = " + pkg1);
				return pkg1;
			}
		}
		return "";
	}

	private List<String> getServicePackageNames(Context context)
	{
		List<String> packageNames = new ArrayList<>();
		List<AppRecord> backupPackageNames = AppRecordStore.getAppRecords(context);
		if (backupPackageNames != null && !backupPackageNames.isEmpty())
		{
			for (AppRecord appRecord : backupPackageNames)
			{
				String pkg = appRecord.getPackageName();
				packageNames.add(pkg);
				LogUtil.debug("LanveriaPushKeepAliveReceiver getServicePackageNames appPkg = " + pkg);
			}
		}
		return packageNames;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Debug mode is reloaded on every broadcast from the stored flag that setDebug writes.
		LogUtil.setDebugMode(PrefsUtil.getBoolean(context, "debugMode", false));
		String action = intent.getAction();
		LogUtil.info("LanveriaPushKeepAliveReceiver", "action = " + action);
		boolean isSwitchOn = PrefsUtil.getBoolean(context, PushConstants.PREF_TURN_ON_SERVICE, false);
		if (isSwitchOn)
		{
			if (action.equals("android.intent.action.PACKAGE_REMOVED"))
			{
				// The data string has the form package:name, so the part after the colon is the
				// removed package.
				String removedPkg = intent.getDataString().split(":")[1];
				LogUtil.info("removedPkg = " + removedPkg);
				AppRecord record = new AppRecord();
				record.setPackageName(removedPkg);
				AppRecordStore.deleteAppRecord(context, record);
			} else
			{
				boolean orderedBroadcast = isOrderedBroadcast();
				if (!orderedBroadcast)
				{
					ensureServiceRunning(context, false);
				} else if (TextUtils.isEmpty(getResultData()))
				{
					ensureServiceRunning(context, true);
				}
			}
		} else
		{
			LogUtil.info("LanveriaPushKeepAliveReceiver 博雅推送已关闭");
		}
	}
}
