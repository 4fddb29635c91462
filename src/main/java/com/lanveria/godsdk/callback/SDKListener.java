/*
 * Callbacks for the results of plugin init and quit, each carrying a CallbackStatus.
 */
package com.lanveria.godsdk.callback;

public interface SDKListener {
	void onInitSuccess(CallbackStatus status);

	void onInitFailed(CallbackStatus status);

	void onQuitSuccess(CallbackStatus status);

	void onQuitCancel(CallbackStatus status);
}
