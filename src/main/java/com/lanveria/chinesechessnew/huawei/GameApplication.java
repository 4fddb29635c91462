/*
 * Registers the app with the push SDK when the process starts, using the "app_id" meta-data value
 * from the app's own application entry in the manifest.
 */
package com.lanveria.chinesechessnew.huawei;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanveria.android.push.main.LanveriaPushManager;

public class GameApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			// Without GET_META_DATA the returned info carries no metaData.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			LanveriaPushManager.regist(this, info.metaData.getString("app_id"));
		} catch (PackageManager.NameNotFoundException e)
		{
			// If the app's own package can't be found, the error is only printed and push
			// registration is skipped.
			e.printStackTrace();
		}
	}
}
