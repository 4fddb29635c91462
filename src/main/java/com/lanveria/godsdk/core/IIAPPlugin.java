/*
 * A payment front for pay plugins. Callers can choose a pay mode or rely on the default one, ask
 * which modes and special methods are supported, start a payment, and receive results through the
 * IAPListener that was set.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Map;
import java.util.Set;

public interface IIAPPlugin extends IPlugin {
	Object callSpecialMethod(String pmode, String methodName, Map args, SpecialMethodListener listener);

	Object callSpecialMethod(String methodName, Map args, SpecialMethodListener listener);

	String getDefaultPmode();

	Set<String> getSupportingPmodes();

	boolean isSupportMethod(String methodName);

	boolean isSupportMethod(String pmode, String methodName);

	void requestPay(Activity activity, String payParams);

	void requestPay(Activity activity, String params, String pmode);

	void requestPayDirectly(Activity activity, String orderParams);

	void requestPayDirectly(Activity activity, String orderParams, String pmode);

	void setIAPListener(IAPListener listener);
}
