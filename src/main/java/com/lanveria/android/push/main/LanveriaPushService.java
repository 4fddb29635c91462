/*
 * Runs as a sticky service that keeps one server connection per app package and forwards each
 * received message to that package's message service. onStartCommand chooses its work from an int
 * action. Action 101 stores and registers an app and connects on success; 106, 107 and 111 connect
 * every package not yet connected; 109, 112 and 113 report a message id. connect fills the
 * connected map, and onDestroy walks it to disconnect each receiver.
 */
package com.lanveria.android.push.main;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.lanveria.android.push.bean.LanveriaPushMessage;
import com.lanveria.android.push.dao.AppRecord;
import com.lanveria.android.push.dao.AppRecordStore;
import com.lanveria.android.push.server.PushServer;
import com.lanveria.android.push.utils.LogUtil;
import com.lanveria.android.push.utils.PrefsUtil;
import com.lanveria.android.push.utils.PushConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the connection to the push server for every app on the device that uses the SDK, and hands
 * each app's messages to that app's message service (action com.lanveria.android.push.MESSAGE).
 */
public class LanveriaPushService extends Service
{
	/** Id of the periodic job that restarts this service (107) through LanveriaPushJobService. */
	public static final int JOB_ID = 1001;

	/**
	 * Maps each package name to its receiver. A package is put here only when its connect call
	 * returned true, so a failed package is tried again on the next connect.
	 */
	private final Map<String, PushServer.Receiver> connected = new HashMap<>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		LogUtil.setDebugMode(PrefsUtil.getBoolean(this, "debugMode", false));
		// JobScheduler exists from Lollipop on, and below that no job is scheduled. Scheduling
		// again with the same JOB_ID replaces the earlier job, so each onCreate leaves a single
		// 15-minute job.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(JOB_ID,
					new ComponentName(this, LanveriaPushJobService.class)).setPeriodic(15 * 60 * 1000).build());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent is the system's restart after a kill (START_STICKY): reconnect.
		int action = intent == null ? 106 : intent.getIntExtra("startServiceAction", 0);
		Bundle bundle = intent == null ? null : intent.getBundleExtra("startServiceBundle");
		LogUtil.info("LanveriaPushService onStartCommand action = " + action);
		switch (action)
		{
			case 101:
				regist(bundle.getString("appId"), bundle.getString("packageName"));
				break;
			case 106:
			case 107:
			case 111:
				connect();
				break;
			case 109:
			case 112:
			case 113:
				PushServer.report(action, bundle.getLong("msgid"));
				break;
		}
		return START_STICKY;
	}

	private void regist(String appId, String packageName)
	{
		AppRecord record = new AppRecord();
		record.setAppId(appId);
		record.setPackageName(packageName);
		AppRecordStore.save(this, record);
		// The client id is stored, in both the preferences and the database, only when the server
		// returned one.
		String cid = PushServer.register(appId, packageName);
		LogUtil.info("LanveriaPushService regist " + packageName + " cid = " + cid);
		if (cid != null)
		{
			PrefsUtil.putString(this, PushConstants.PREF_CID, cid);
			AppRecordStore.saveClientId(this, cid);
		}
		// The registering app always receives a result message of type MSG_TYPE_REGIST with msgid
		// 0. Its ext is "0" on success and "1" on failure.
		int ext = cid != null ? PushConstants.EXT_REGIST_SUCCEED : PushConstants.EXT_REGIST_FAILED;
		deliver(packageName, new LanveriaPushMessage(0, PushConstants.MSG_TYPE_REGIST, null, null, String.valueOf(ext)));
		if (cid != null)
		{
			connect();
		}
	}

	/** Connects every recorded app (and this one) that isn't connected yet; the server hands over what waits. */
	private void connect()
	{
		List<String> packages = new ArrayList<>();
		packages.add(getPackageName());
		List<AppRecord> records = AppRecordStore.getAppRecords(this);
		if (records != null)
		{
			for (AppRecord record : records)
			{
				packages.add(record.getPackageName());
			}
		}
		for (final String pkg : packages)
		{
			if (connected.containsKey(pkg))
			{
				continue;
			}
			PushServer.Receiver receiver = new PushServer.Receiver()
			{
				@Override
				public void onMessage(LanveriaPushMessage msg)
				{
					// The receiver captures pkg, so its messages reach only the package it was
					// created for.
					deliver(pkg, msg);
				}
			};
			if (PushServer.connect(pkg, receiver))
			{
				connected.put(pkg, receiver);
			}
		}
	}

	private void deliver(String packageName, LanveriaPushMessage msg)
	{
		Intent intent = new Intent("com.lanveria.android.push.MESSAGE");
		intent.setPackage(packageName);
		// When a package declares several services for the action, only the first resolved one is
		// used. When none is found, the message is dropped and an error is logged.
		List<ResolveInfo> services = getPackageManager().queryIntentServices(intent, 0);
		if (services.isEmpty())
		{
			LogUtil.error("LanveriaPushService no message service in " + packageName);
			return;
		}
		intent.setClassName(packageName, services.get(0).serviceInfo.name);
		// The message travels as a Parcelable extra under "msg", and the receiving service
		// rebuilds it through LanveriaPushMessage.CREATOR.
		intent.putExtra("msg", msg);
		LogUtil.info("LanveriaPushService deliver to " + packageName + ", msg = " + msg);
		startService(intent);
	}

	@Override
	public void onDestroy()
	{
		for (Map.Entry<String, PushServer.Receiver> entry : connected.entrySet())
		{
			PushServer.disconnect(entry.getKey(), entry.getValue());
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
