package com.lanveria.android.push.utils;

public class PushConstants
{
	/** Set by LanveriaPushManager.regist: whether the app registered in debug mode. */
	public static boolean isDebug = false;
	/** Shows a notification even while the app is in the foreground. */
	public static final boolean FORCE_SHOW_NOTIFICATION = false;

	public static final String PREF_TURN_ON_SERVICE = "TURN_ON_SERVICE";
	public static final String PREF_CID = "CID";

	/** Message type of a registration result; its ext is EXT_REGIST_SUCCEED or EXT_REGIST_FAILED. */
	public static final int MSG_TYPE_REGIST = 1;
	public static final int EXT_REGIST_SUCCEED = 0;
	public static final int EXT_REGIST_FAILED = 1;
}
