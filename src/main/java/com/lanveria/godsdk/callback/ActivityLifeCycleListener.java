/*
 * Lifecycle hooks that a plugin receives; ActivityAgent passes each host call on to every
 * registered listener with its arguments unchanged.
 */
package com.lanveria.godsdk.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * 插件需要的 Activity 生命周期回调，由 ActivityAgent 转发
 */
public interface ActivityLifeCycleListener {
	void onResume(Activity activity);

	void onPause(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
