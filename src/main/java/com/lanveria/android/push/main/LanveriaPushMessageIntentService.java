/*
 * Base service that turns push intents carrying a LanveriaPushMessage in the "msg" extra into
 * callbacks that subclasses implement. Registration replies are routed by the integer in ext to
 * onRegistSucceed or onRegistFailed. Other message types may be shown as a notification, are
 * passed to onMessageArrived, and are then reported to a LanveriaPushService through
 * startPushService with an action code and a bundle holding the message id. Every callback
 * receives the application context.
 */
package com.lanveria.android.push.main;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import java.util.List;

import com.lanveria.android.push.bean.LanveriaPushMessage;
import com.lanveria.android.push.utils.AppStateUtils;
import com.lanveria.android.push.utils.LogUtil;
import com.lanveria.android.push.utils.NotificationHelper;
import com.lanveria.android.push.utils.PushConstants;

public abstract class LanveriaPushMessageIntentService extends IntentService {

	/**
	 * The name given to super is used for the IntentService worker thread that runs
	 * onHandleIntent.
	 */
	public LanveriaPushMessageIntentService() {
		super("LanveriaPushMessageIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LanveriaPushMessage lanveriaPushMessage = intent
				.getParcelableExtra("msg");
		LogUtil.info("LanveriaPushMessageIntentService onReceive packageName:"
				+ getPackageName(), "msg = " + lanveriaPushMessage);
		// A missing "msg" extra gives null, so only the log line above runs.
		if (lanveriaPushMessage != null) {
			if (lanveriaPushMessage.getType() == PushConstants.MSG_TYPE_REGIST) {// 注册返回
				// ext must hold a decimal integer, or parseInt throws NumberFormatException out of
				// onHandleIntent.
				int ext = Integer.parseInt(lanveriaPushMessage.getExt());
				// An ext matching neither constant calls no callback.
				if (ext == PushConstants.EXT_REGIST_SUCCEED) {
					onRegistSucceed(getApplicationContext());
				} else if (ext == PushConstants.EXT_REGIST_FAILED) {
					onRegistFailed(getApplicationContext());
				}
			} else {
				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat
						.from(getApplicationContext());
				boolean notificationEnable = notificationManagerCompat
						.areNotificationsEnabled();
				// The bundle carries only the message id, under "msgid", for the push service.
				Bundle bundle = new Bundle();
				bundle.putLong("msgid",
						lanveriaPushMessage.getMsgid());
				LogUtil.info(
						"LanveriaPushMessageIntentService 应用是否允许弹出通知,notificationEnable = "
								+ notificationEnable);
				if (notificationEnable) {
					if (PushConstants.FORCE_SHOW_NOTIFICATION
							|| !AppStateUtils
									.isAppForeground(getApplicationContext())) {
						// 强制显示或应用未运行在前台时，才弹出通知；
						NotificationHelper.showNotification(
								getApplicationContext(), lanveriaPushMessage);
					}
					// This runs whether or not a notification was shown, because foreground state
					// only decides the notification.
					onMessageArrived(getApplicationContext(), lanveriaPushMessage);
					startPushService(112,
							bundle);
				} else {
					// 应用禁用了通知:上报送达失败,仍回调接口.
					startPushService(113,
							bundle);
					// In this branch the report goes out before the callback, the reverse of the
					// enabled branch.
					onMessageArrived(getApplicationContext(), lanveriaPushMessage);
				}
			}
		}
	}

	/**
	 * 该方法在无论应用是否运行在前台时都会调用，应用只需要继承这个类将实际的需求实现即可。
	 * 
	 * @param ctx
	 * @param message
	 */
	public abstract void onMessageArrived(Context ctx,LanveriaPushMessage message);

	/**
	 * 注册成功后调用
	 * 
	 * @param ctx
	 */
	public abstract void onRegistSucceed(Context ctx);

	/**
	 * 注册失败后调用
	 * 
	 * @param ctx
	 */
	public abstract void onRegistFailed(Context ctx);

	/**
	 * Passes the action and extra to an already running LanveriaPushService, which may belong to
	 * another package. Otherwise it starts this package's own LanveriaPushService.
	 */
	private void startPushService(int action, Bundle extra) {
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so a LanveriaPushService from any
			// package can be found.
			List<ActivityManager.RunningServiceInfo> list = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
				// The match uses the class name only, and the loop returns on the first match, so
				// at most one running instance gets the report.
				if (runningServiceInfo.service.getClassName().equals(
						"com.lanveria.android.push.main.LanveriaPushService")) {
					LogUtil.debug("LanveriaPushMessageIntentService "
							+ " LanveriaPushService 正在运行,"
							+ "包名 = "
							+ runningServiceInfo.service.getPackageName());
					Intent service = new Intent();
					// Using the running service's own ComponentName sends the intent to that
					// package rather than to this one.
					service.setComponent(runningServiceInfo.service);
					service.putExtra("startServiceAction", action);
					service.putExtra("startServiceBundle", extra);
					startService(service);
					return;
				}
			}
			LogUtil.debug("LanveriaPushMessageIntentService "
					+ " 开启一个新的BoyaaPushService," + "包名 = " + getPackageName());
			Intent serviceIntent = new Intent(getApplicationContext(),
					Class.forName("com.lanveria.android.push.main.LanveriaPushService"));
			serviceIntent.putExtra("startServiceAction", action);
			serviceIntent.putExtra("startServiceBundle", extra);
			startService(serviceIntent);
		} catch (ClassNotFoundException e) {
			// Reaching here means LanveriaPushService is not in this package, so the report is
			// dropped.
			LogUtil.error("请检查sdk接入是否正常:" + e.toString());
			e.printStackTrace();
		}
	}

}
