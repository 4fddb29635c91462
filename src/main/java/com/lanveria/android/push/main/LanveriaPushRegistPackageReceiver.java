/*
 * Handles the "com.lanveria.android.push.registPackage" broadcast by saving an AppRecord for this
 * app. The record pairs the package name with the app_id read from the manifest meta-data.
 */
package com.lanveria.android.push.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanveria.android.push.dao.AppRecord;
import com.lanveria.android.push.dao.AppRecordStore;
import com.lanveria.android.push.utils.LogUtil;

public class LanveriaPushRegistPackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This log is written for every broadcast, before the action is checked.
		LogUtil.debug(
				"LanveriaPushRegistPackageReceiver 保存包名和appId的数据库文件被删除,重新加入数据库中:"
						+ context.getPackageName());
		// equals is called on getAction(), so a broadcast with no action throws
		// NullPointerException here.
		if (action.equals("com.lanveria.android.push.registPackage")) {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(
						context.getPackageName(),
						PackageManager.GET_META_DATA);
				// app_id is read from manifest meta-data. A missing key or no meta-data yields
				// null, which is stored as is.
				String appId = appInfo.metaData == null ? null : appInfo.metaData
						.getString("app_id");
				AppRecord appRecord = new AppRecord();
				appRecord.setAppId(appId);
				appRecord.setPackageName(context.getPackageName());
				AppRecordStore.save(context, appRecord);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, no record is saved.
				e.printStackTrace();
			}
		}
	}

}
