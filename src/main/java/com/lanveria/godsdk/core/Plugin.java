/*
 * An immutable record of one plugin entry from the config. Values are kept exactly as given,
 * including nulls for missing attributes.
 */
package com.lanveria.godsdk.core;

import java.util.Map;

/**
 * GodSDKPlugins.xml 中的一个插件配置
 */
public class Plugin {
	private final String mClassName;
	private final String mCardType;
	private final String mPluginType;
	private final Map<String, String> mParams;

	public Plugin(String className, String cardType, String pluginType, Map<String, String> params) {
		mClassName = className;
		mCardType = cardType;
		mPluginType = pluginType;
		mParams = params;
	}

	public String getClassName() {
		return mClassName;
	}

	/** 逗号分隔的运营商id，空表示所有运营商 */
	public String getCardType() {
		return mCardType;
	}

	public String getPluginType() {
		// The raw type string, for example "3"; it is not split into PluginType bits here.
		return mPluginType;
	}

	/**
	 * Returns the raw Map itself, not a copy, so changes made through it reach this plugin.
	 */
	public Map getParams() {
		return mParams;
	}
}
