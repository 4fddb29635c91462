package com.lanveria.godsdk.core;

/**
 * 插件类型位；配置中的 type 是这些位相或后的十进制串，如 "3" 为 SDK 与 IAP
 */
public enum PluginType {
	SDK(1), IAP(2), ACCOUNT(4);

	private final int mType;

	PluginType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
