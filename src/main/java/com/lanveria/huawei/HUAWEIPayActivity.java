package com.lanveria.huawei;

import android.util.Log;

import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.huawei.android.hms.agent.HMSAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HMS pay for Lua's pay request: the order JSON carries productName, productDesc, amount and
 * requestId; the result reaches Lua as event HUAWEIPayResult {"PayRetCode", "requestId"}.
 */
public class HUAWEIPayActivity {

	// PayRetCode when the order JSON can't be read; HMS pay is not asked then.
	public static final int ORDER_ERROR = -1;

	public static void pay(String json) {
		try {
			JSONObject order = new JSONObject(json);
			HMSAgent.Pay.pay(order.getString("productName"), order.getString("productDesc"),
					order.getString("amount"), order.getString("requestId"), new HMSAgent.Pay.PayHandler() {
						@Override
						public void onResult(int retCode, String requestId) {
							reportPayRetCode(retCode, requestId);
						}
					});
		} catch (JSONException e) {
			Log.e("HUAWEITAG", "pay order not readable: " + json, e);
			reportPayRetCode(ORDER_ERROR, "");
		}
	}

	public static void reportPayRetCode(int payRetCode, String requestId) {
		Log.d("HUAWEITAG", "pay result " + payRetCode + " for " + requestId);
		final JSONObject result = new JSONObject();
		try {
			result.put("PayRetCode", payRetCode);
			result.put("requestId", requestId);
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					AppActivity.dict_set_string("HUAWEIPayResult", "msg", result.toString());
					HandMachine.getHandMachine().luaCallEvent("HUAWEIPayResult", result.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
