/*
 * A logging wrapper that checks the owning plugin's debug mode on every call, so a later change to
 * the switch takes effect at once.
 */
package com.lanveria.godsdk.core.utils;

import android.util.Log;

import com.lanveria.godsdk.core.IPlugin;

/**
 * 日志输出，只在插件打开调试模式时输出，标签为插件的 getDebugTag()
 */
public class Debug {
	private final IPlugin mPlugin;

	public Debug(IPlugin plugin) {
		mPlugin = plugin;
	}

	public void d(String msg) {
		if (mPlugin.getDebugMode()) {
			Log.d(mPlugin.getDebugTag(), msg);
		}
	}

	public void i(String msg) {
		if (mPlugin.getDebugMode()) {
			Log.i(mPlugin.getDebugTag(), msg);
		}
	}

	public void e(String msg) {
		if (mPlugin.getDebugMode()) {
			Log.e(mPlugin.getDebugTag(), msg);
		}
	}

	/**
	 * Passes the throwable on so that Log prints its stack trace with the message.
	 */
	public void e(String msg, Throwable tr) {
		if (mPlugin.getDebugMode()) {
			Log.e(mPlugin.getDebugTag(), msg, tr);
		}
	}
}
