package com.lanveria.android.push.dao;

/** An app that uses the push SDK on this device. */
public class AppRecord
{
	private String appId;
	private String packageName;

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
}
