/*
 * Plugins report the outcome of a payment here, naming the pay mode used.
 */
package com.lanveria.godsdk.callback;

/**
 * 支付结果回调，插件的 pay 把结果报给它
 */
public interface IAPListener {
	void onPaySuccess(CallbackStatus status, String pmode);

	void onPayFailed(CallbackStatus status, String pmode);
}
