/*
 * A static registry that passes the host Activity's lifecycle calls on to plugin listeners, in the
 * order they were added. Listeners are never removed, so a listener added twice hears each call
 * twice.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 保存各插件的生命周期回调；调用方的 Activity 在自己的 onResume、onPause、onActivityResult
 * 中调用这里的同名方法，转发给所有插件
 */
public class ActivityAgent {
	/**
	 * The copy-on-write list lets a listener be added from another thread, or during a dispatch,
	 * without breaking a running loop, which keeps using the snapshot it started with.
	 */
	private static final List<ActivityLifeCycleListener> sListeners = new CopyOnWriteArrayList<ActivityLifeCycleListener>();

	/** 插件不需要生命周期回调时为 null，不保存 */
	public static void addListener(ActivityLifeCycleListener listener) {
		if (listener != null) {
			sListeners.add(listener);
		}
	}

	public static void onResume(Activity activity) {
		// If one listener throws, the exception ends the loop, so the listeners after it miss that
		// call.
		for (ActivityLifeCycleListener listener : sListeners) {
			listener.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		for (ActivityLifeCycleListener listener : sListeners) {
			listener.onPause(activity);
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycleListener listener : sListeners) {
			listener.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
