/*
 * Public entry point for host apps. regist turns the push switch on, installs activity lifecycle
 * callbacks, and starts LanveriaPushService with action code 101 and a bundle holding appId and
 * the package name. stopPushService turns the switch off, cancels the scheduled job and stops this
 * package's service. startPushService first stops a LanveriaPushService running under another
 * package, so the calling app's own instance takes over. The callbacks reset the shared
 * NotificationHelper.MESSAGE_COUNT and the badge, and on each resume they wake or start the
 * service while the switch is on. sApplication is set by regist and read by stopPushService, so
 * regist must run first.
 */
package com.lanveria.android.push.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanveria.android.push.dao.AppRecordStore;
import com.lanveria.android.push.utils.AppBadgeUtils;
import com.lanveria.android.push.utils.AppStateUtils;
import com.lanveria.android.push.utils.LogUtil;
import com.lanveria.android.push.utils.NotificationHelper;
import com.lanveria.android.push.utils.PrefsUtil;
import com.lanveria.android.push.utils.PushConstants;

import java.util.List;

public class LanveriaPushManager
{
	/**
	 * Set in onActivityCreated and cleared in onActivityStarted. A start that follows a create
	 * therefore does not reset the badge again, while a start with no preceding create does reset
	 * it.
	 */
	private static boolean isPassActivityOnCreate = false;
	private static Application sApplication;

	/**
	 * Reads the id from AppRecordStore first and falls back to the preference value, copying a
	 * non-empty preference value back into the store. Returns an empty string when neither source
	 * has one.
	 */
	public static String getClientId(Context context)
	{
		String clientId = AppRecordStore.getClientId(context);
		if (TextUtils.isEmpty(clientId))
		{
			clientId = PrefsUtil.getString(context, PushConstants.PREF_CID, "");
			if (!TextUtils.isEmpty(clientId))
			{
				AppRecordStore.saveClientId(context, clientId);
			}
		}
		LogUtil.info("LanveriaPushManager ,getClientId = " + clientId);
		return clientId;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void init(final Application application)
	{
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				isPassActivityOnCreate = true;
				NotificationHelper.MESSAGE_COUNT = 0;
				AppBadgeUtils.setBadgeCount(activity, NotificationHelper.MESSAGE_COUNT);
			}

			public void onActivityDestroyed(Activity activity)
			{
				// Clears the count only once the app is no longer reported as running, not on
				// every destroyed activity.
				if (!AppStateUtils.isAppRunning(activity, activity.getPackageName()))
				{
					NotificationHelper.MESSAGE_COUNT = 0;
					AppBadgeUtils.setBadgeCount(activity, NotificationHelper.MESSAGE_COUNT);
				}
			}

			public void onActivityPaused(Activity activity)
			{
			}

			public void onActivityResumed(Activity activity)
			{
				boolean isTurnOnService = PrefsUtil.getBoolean(application.getApplicationContext(), PushConstants.PREF_TURN_ON_SERVICE, false);
				//博雅推送没有手动关闭
				if (isTurnOnService)
				{
					boolean isRunning = false;
					ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
					// When this package's own service is the running one, it is sent action code
					// 111. When another package hosts it, only isRunning is set and nothing is
					// started.
					for (ActivityManager.RunningServiceInfo service : rsi)
					{
						if (service.service.getClassName().equals("com.lanveria.android.push.main.LanveriaPushService"))
						{
							isRunning = true;
							if (service.service.getPackageName().equals(application.getPackageName()))
							{
								Intent intent = new Intent(activity, LanveriaPushService.class);
								intent.putExtra("startServiceAction", 111);
								try
								{
									application.startService(intent);
								} catch (Exception e)
								{
									LogUtil.error("onActivityResumed, start service error: " + e.toString());
									e.printStackTrace();
								}
							}
							break;
						}
					}
					LogUtil.debug("LanveriaPushManager onActivityResumed isRunning = " + isRunning);
					if (!isRunning)
					{
						// Reached only when no LanveriaPushService of any package is running, so
						// this app starts its own.
						startPushService(application, 106, null);
					}
				} else
				{
					LogUtil.debug("博雅推送已关闭... ");
				}
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{
			}

			public void onActivityStarted(Activity activity)
			{
				if (!isPassActivityOnCreate)
				{
					NotificationHelper.MESSAGE_COUNT = 0;
					AppBadgeUtils.setBadgeCount(activity, NotificationHelper.MESSAGE_COUNT);
				}
				isPassActivityOnCreate = false;
			}

			public void onActivityStopped(Activity activity)
			{
			}
		});
	}

	public static void regist(@NonNull Application application, String appId)
	{
		regist(application, appId, true);
	}

	/**
	 * isDebug is stored before the null check, and sApplication is assigned even when application
	 * is null.
	 */
	public static void regist(@NonNull Application application, String appId, boolean isDebug)
	{
		PushConstants.isDebug = isDebug;
		sApplication = application;
		if (application == null)
		{
			LogUtil.error("LanveriaPushManager regist ,application==null,return");
			return;
		}
		PrefsUtil.putBoolean(application.getApplicationContext(), PushConstants.PREF_TURN_ON_SERVICE, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			init(application);
		}
		Bundle outBundle = new Bundle();
		String packageName = application.getPackageName();
		outBundle.putString("appId", appId);
		outBundle.putString("packageName", packageName);
		LogUtil.info("LanveriaPushManager ,regist appId = " + appId + " packageName = " + packageName);
		startPushService(application, 101, outBundle);
	}

	public static void setDebug(Context context, boolean isDebug)
	{
		LogUtil.setDebugMode(isDebug);
		PrefsUtil.putBoolean(context, "debugMode", isDebug);
	}

	/**
	 * Only the first instance found in another package is stopped, because of the break. The
	 * intent carries the bundle extra even when params is null.
	 */
	private static void startPushService(Context context, int action, Bundle params)
	{
		try
		{
			//关闭其他应用的服务
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
			LogUtil.info("LanveriaPushManager LanveriaPushService list.size() = " + rsi.size());
			for (ActivityManager.RunningServiceInfo service : rsi)
			{
				if (service.service.getClassName().equals("com.lanveria.android.push.main.LanveriaPushService"))
				{
					if (!service.service.getPackageName().equals(context.getPackageName()))
					{
						Intent stopIntent = new Intent();
						stopIntent.setComponent(service.service);
						context.stopService(stopIntent);
						break;
					}
				}
			}

			Intent intent = new Intent(context, Class.forName("com.lanveria.android.push.main.LanveriaPushService"));
			intent.putExtra("startServiceAction", action);
			intent.putExtra("startServiceBundle", params);
			try
			{
				context.startService(intent);
			} catch (Exception e)
			{
				LogUtil.error("onActivityResumed, start service error: " + e.toString());
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e)
		{
			LogUtil.error("请检查sdk接入是否正常:" + e.toString());
			e.printStackTrace();
		}
	}

	public static void stopPushService(Context context)
	{
		// Uses sApplication from regist for the preference, while the job and service calls use
		// the passed context.
		PrefsUtil.putBoolean(sApplication.getApplicationContext(), PushConstants.PREF_TURN_ON_SERVICE, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(LanveriaPushService.JOB_ID);
		}
		try
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
			LogUtil.info("LanveriaPushManager LanveriaPushService list.size() = " + rsi.size());
			for (ActivityManager.RunningServiceInfo service : rsi)
			{
				if (service.service.getClassName().equals("com.lanveria.android.push.main.LanveriaPushService"))
				{
					// Unlike startPushService, this stops the instance in the caller's own package
					// and leaves services in other packages running.
					if (service.service.getPackageName().equals(context.getPackageName()))
					{
						Intent stopIntent = new Intent();
						stopIntent.setComponent(service.service);
						context.stopService(stopIntent);
						break;
					}
				}
			}
		} catch (Exception e)
		{
			LogUtil.error("停止服务异常:" + e.toString());
			e.printStackTrace();
		}
	}
}
