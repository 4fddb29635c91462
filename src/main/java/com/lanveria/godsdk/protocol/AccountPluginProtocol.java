/*
 * The account role of a plugin; GodSDKAccount keys plugins by getLoginTag and asks them isLogined.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

/**
 * 账号插件协议
 */
public interface AccountPluginProtocol {
	String getLoginTag();

	boolean isLogined(Activity activity);
}
