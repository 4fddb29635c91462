/*
 * Receives the push SDK's callbacks and only logs them under one tag: each arrived message, and
 * the outcome of registration. It keeps no state and forwards nothing to the game.
 */
package com.lanveria.chinesechessnew.huawei;

import android.content.Context;
import android.util.Log;

import com.lanveria.android.push.bean.LanveriaPushMessage;
import com.lanveria.android.push.main.LanveriaPushManager;
import com.lanveria.android.push.main.LanveriaPushMessageIntentService;

/** The game's end of the push SDK: it hears registration results and messages. */
public class GamePushMessageService extends LanveriaPushMessageIntentService
{
	private static final String TAG = "GamePushMessageService";

	@Override
	public void onMessageArrived(Context ctx, LanveriaPushMessage message)
	{
		Log.i(TAG, "onMessageArrived " + message);
	}

	@Override
	public void onRegistSucceed(Context ctx)
	{
		// The client id is not passed to this callback, so it is read back from the push manager
		// at the moment of success.
		Log.i(TAG, "onRegistSucceed clientId = " + LanveriaPushManager.getClientId(ctx));
	}

	@Override
	public void onRegistFailed(Context ctx)
	{
		Log.i(TAG, "onRegistFailed");
	}
}
