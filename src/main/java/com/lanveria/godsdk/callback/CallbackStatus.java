/*
 * A mutable result record handed to the plugin callbacks. obtain always builds a fresh object,
 * whose fields start at 0, 0 and null until they are set.
 */
package com.lanveria.godsdk.callback;

/**
 * 回调状态：主状态码、子状态码与说明
 */
public class CallbackStatus {
	private int mMainStatus;
	private int mSubStatus;
	private String mMsg;

	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public int getMainStatus() {
		return mMainStatus;
	}

	public void setMainStatus(int mainStatus) {
		mMainStatus = mainStatus;
	}

	public int getSubStatus() {
		return mSubStatus;
	}

	public void setSubStatus(int subStatus) {
		mSubStatus = subStatus;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	@Override
	public String toString() {
		// Formats the status as main/sub followed by the message, for example "1/0 ok"; an unset
		// message prints as null.
		return mMainStatus + "/" + mSubStatus + " " + mMsg;
	}
}
