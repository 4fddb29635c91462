package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.PluginType;

import java.util.Map;

/**
 * 每个插件类都实现的协议；插件在 GodSDKPlugins.xml 中配置，GodSDK 以无参构造创建
 */
public interface SDKPluginProtocol {
	/**
	 * @param params 配置文件中该插件的参数
	 * @return 是否初始化成功
	 */
	boolean initSDK(Activity activity, Map params, SDKListener listener);

	boolean isQuitRequired();

	/** 退出完成时回调 listener.onQuitSuccess 或 onQuitCancel */
	void quit(Activity activity, SDKListener listener);

	void release(Activity activity);

	/** 插件要接收的生命周期回调，不需要时返回 null */
	ActivityLifeCycleListener getActivityLifeCycleListener();

	/** 该插件承担某一类型功能的对象，如 IAP 时为 IAPPluginProtocol */
	Object getPluginByType(PluginType type);
}
