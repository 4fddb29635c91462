/*
 * The SDK-side contract of a plugin: version info, init, a quit when isQuitRequired says one is
 * needed, release, and results through the SDKListener set on it.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.SDKListener;

public interface ISDKPlugin extends IPlugin {
	int getVersionCode();

	String getVersionName();

	boolean initSDK(Activity activity, GodSDK.IGodSDKIterator<Integer> iterator,
			String... pluginPackageClassNameIgnore);

	boolean isQuitRequired();

	void quit(Activity activity);

	void release(Activity activity);

	void setSDKListener(SDKListener sdkListener);
}
