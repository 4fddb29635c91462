/*
 * Maps the SIM's MCC+MNC code to an operator by checking each constant's code list in declaration
 * order. If there is no telephony service or the SIM is not ready, the result is NoneSimCard; a
 * ready SIM with an unlisted code gives Other.
 */
package com.lanveria.godsdk.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

/**
 * 手机卡运营商，由SIM卡的运营商代码 (MCC+MNC) 得出；idInServer 与插件配置的 cardType 及
 * 支付模式后的 "(id)" 相比较
 */
public enum Operator {
	/**
	 * NoneSimCard and Other have empty code lists, so the lookup loop never matches them.
	 */
	NoneSimCard(0), ChinaMobile(1, "46000", "46002", "46004", "46007", "46008"), ChinaUnicom(2, "46001",
			"46006", "46009"), ChinaTelecom(3, "46003", "46005", "46011"), Other(4);

	private final int mIdInServer;
	private final String[] mCodes;

	Operator(int idInServer, String... codes) {
		mIdInServer = idInServer;
		mCodes = codes;
	}

	public int getIdInServer() {
		return mIdInServer;
	}

	public static Operator getCurrentOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return NoneSimCard;
		}
		String code = tm.getSimOperator();
		for (Operator operator : values()) {
			// Needs an exact string match; for example, 46001 gives ChinaUnicom, whose id is 2.
			if (Arrays.asList(operator.mCodes).contains(code)) {
				return operator;
			}
		}
		return Other;
	}
}
