/*
 * Builds order request URLs from JSON order parameters. jsonStrToMap reads the JSON, genURL
 * appends its entries as an encoded query string, and generateBareCodeURL wraps the outcome in a
 * JSON reply with ret and result fields.
 */
package com.lanveria.godsdk.core.utils;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 下单请求地址的生成
 */
public class HttpUtils {

	/** JSON 对象字符串转为 Map，值保持 JSON 中的类型 */
	public static HashMap<String, Object> jsonStrToMap(String json) throws JSONException {
		// Throws JSONException unless the text is a JSON object; nested values stay as JSONObject
		// or JSONArray.
		JSONObject jo = new JSONObject(json);
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
			String key = keys.next();
			// A JSON null comes through as JSONObject.NULL, not as a Java null.
			map.put(key, jo.get(key));
		}
		return map;
	}

	/**
	 * 在 url 后附上 params 作为查询参数 (UTF-8 编码)；"url" 本身不附上
	 */
	public static String genURL(Activity activity, String url, HashMap params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(url);
		// Continues an existing query with & instead of starting a new one with ?.
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		// Parameters follow the HashMap's iteration order, not the order in the JSON.
		for (Object o : params.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			if ("url".equals(entry.getKey())) {
				continue;
			}
			// Example: url /pay?k=1 with {"a":"x y"} gives /pay?k=1&a=x+y, because URLEncoder
			// turns a space into +.
			sb.append(sep).append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			sep = '&';
		}
		return sb.toString();
	}

	/**
	 * 二维码下单地址：返回 {"ret":1,"result":地址}；下单参数不是含 "url" 的 JSON 时
	 * 返回 {"ret":0,"result":原因}
	 */
	public static String generateBareCodeURL(Activity activity, String orderParams) throws JSONException {
		JSONObject data = new JSONObject();
		try {
			HashMap<String, Object> params = jsonStrToMap(orderParams);
			Object url = params.get("url");
			// An empty url, or one that is not a string, is treated as missing.
			if (url instanceof String && ((String) url).length() > 0) {
				return data.put("ret", 1).put("result", genURL(activity, (String) url, params)).toString();
			}
			data.put("result", "下单参数缺少url");
		} catch (Exception e) {
			// Bad JSON lands here; ret is still set to 0 below.
			data.put("result", "下单参数异常:" + e.getMessage());
		}
		return data.put("ret", 0).toString();
	}
}
