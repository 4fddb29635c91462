/*
 * Runs one GET on a new named thread, then posts the resulting Bundle, or null, to the activity's
 * UI thread and into onPostExecute, which subclasses override. Each doGet call starts its own
 * thread.
 */
package com.lanveria.godsdk.core.utils;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET：请求在后台线程进行，结果在主线程交给 onPostExecute。
 * 成功 (HTTP 200) 时 Bundle 的 "http_body" 为响应内容；请求失败时为 null
 */
public class HttpTask {
	public static final String HTTP_BODY = "http_body";
	/**
	 * Applied to both the connect and the read, so each phase gives up after 15 seconds.
	 */
	private static final int TIMEOUT_MS = 15000;
	private final Activity mActivity;

	public HttpTask(Activity activity) {
		mActivity = activity;
	}

	public void doGet(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bundle result = get(url);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}, "GodSDK-HttpTask").start();
	}

	private static Bundle get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200, even another 2xx code, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads to the end of the stream in 4096-byte chunks, holding the whole body in
			// memory.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			Bundle result = new Bundle();
			result.putByteArray(HTTP_BODY, body.toByteArray());
			return result;
		} catch (Exception e) {
			// Any URL or IO error becomes null, and the cause is dropped.
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, including the early null return.
				conn.disconnect();
			}
		}
	}

	/**
	 * Does nothing by default, so without an override the result is dropped.
	 */
	protected void onPostExecute(Bundle result) {
	}
}
