/*
 * The pay role of a plugin; pay reports its outcome to the listener passed in, not to a stored
 * one.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

/**
 * 支付插件协议
 */
public interface IAPPluginProtocol {
	/** 支持的支付模式，如 "alipay,sms(3)"，括号内为限定的运营商id */
	String getPmode();

	void pay(Activity activity, String params, IAPListener listener);

	/** 支付前需要的登录标签，不需要登录时返回 null 或空串 */
	String isLoginRequired();
}
