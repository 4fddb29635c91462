/*
 * A lazily built singleton that maps each account plugin's login tag to the plugin's class name
 * and answers login checks by tag. The map is built from the plugin list that GodSDK returns for
 * this type; each class is resolved to its AccountPluginProtocol to read its tag. Errors are
 * logged through Debug only when debug mode is on.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GodSDK账号：各账号插件的登录标签及其登录状态
 */
public class GodSDKAccount implements IPlugin {
	private static final String TAG = "GodSDKAccount";
	private static GodSDKAccount instance = null;
	private boolean mDebugMode = false;
	private Debug mDebug = new Debug(this);
	/**
	 * key 为登录标签，value 为插件类全名；全部账号插件都读到后才保存，否则下次重新读取
	 */
	private Map<String, String> mLoginTagMap;

	private GodSDKAccount() {
	}

	/**
	 * synchronized so that two first calls can't each build an instance.
	 */
	public static synchronized GodSDKAccount getInstance() {
		if (instance == null) {
			instance = new GodSDKAccount();
		}
		return instance;
	}

	public Set<String> getSupportLoginTags() {
		return getLoginTagMap().keySet();
	}

	public boolean isLogined(Activity activity, String loginTag) {
		try {
			// An unknown tag gives a null class name; any exception from the lookup or from the
			// plugin's own check is logged and answered with false.
			return getAccountPlugin(getLoginTagMap().get(loginTag)).isLogined(activity);
		} catch (Exception e) {
			mDebug.e("isLogined " + loginTag + " Exception", e);
			return false;
		}
	}

	private synchronized Map<String, String> getLoginTagMap() {
		// When a read fails partway, the caller still gets the map filled up to the failing
		// plugin, possibly empty, while the cache stays null.
		if (mLoginTagMap != null) {
			return mLoginTagMap;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			List<Plugin> plugins = GodSDK.getInstance().getPluginListByType(this);
			if (plugins != null) {
				for (Plugin plugin : plugins) {
					// If two plugins report the same tag, the one later in the list wins.
					map.put(getAccountPlugin(plugin.getClassName()).getLoginTag(), plugin.getClassName());
				}
				mLoginTagMap = map;
			}
		} catch (Exception e) {
			mDebug.e("getLoginTagMap Exception", e);
		}
		return map;
	}

	private AccountPluginProtocol getAccountPlugin(String className) {
		// The cast throws ClassCastException if the plugin returns an object for the ACCOUNT type
		// that is not an AccountPluginProtocol.
		return (AccountPluginProtocol) GodSDK.getInstance().getPluginObjectByClassName(className)
				.getPluginByType(PluginType.ACCOUNT);
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		mDebugMode = isDebugMode;
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.ACCOUNT;
	}
}
