/*
 * Both outcomes carry a status and a result object whose type each special method defines.
 */
package com.lanveria.godsdk.callback;

/**
 * 插件特殊方法 (Map, SpecialMethodListener) 的结果回调
 */
public interface SpecialMethodListener {
	void onCallSuccess(CallbackStatus status, Object result);

	void onCallFailed(CallbackStatus status, Object result);
}
