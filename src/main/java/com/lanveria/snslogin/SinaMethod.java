/*
 * Starts a Weibo login by registering a one-shot receiver for the auth broadcast and then opening
 * SinaAuthActivity. When the broadcast arrives, the receiver unregisters itself. Only if this
 * object is still the latest login does it hand itself, the intent and the context to the flavor's
 * onSinaMethodAuthBroadcastRec.
 */
package com.lanveria.snslogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lanveria.chinesechess.base.SinaAuthActivity;
import com.lanveria.common.FlavorsManager;

/**
 * Weibo login: opens SinaAuthActivity and waits for the token that it broadcasts.
 */
public class SinaMethod {

    public static final String WEIBO_AUTH_ACTION = "com.lanveria.snslogin.WEIBO_AUTH";

    public interface AuthCallBack {
        void onSuccess(UserInfo userInfo);

        void onFail(String msg);
    }

    /**
     * Public and set by login, so code that is given this object, such as the flavor, can reach
     * the callback.
     */
    public AuthCallBack authCallBack;

    private final Context context;

    public SinaMethod(Context context) {
        this.context = context;
    }

    /**
     * True only when all three values are non-empty; TextUtils.isEmpty treats null as empty.
     */
    public boolean satisfyConditions(String accessToken, String expiresIn, String uid) {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(uid);
    }

    /** The latest login; the receiver of an earlier one that the user left drops the broadcast. */
    private static SinaMethod current;

    public void login(AuthCallBack callBack) {
        authCallBack = callBack;
        current = this;
        // Registered before the activity starts, so an early broadcast can't be missed.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters first, so each receiver handles at most one broadcast, whether or
                // not it is still current.
                context.unregisterReceiver(this);
                if (current == SinaMethod.this) {
                    FlavorsManager.getInstance().getFlavor().onSinaMethodAuthBroadcastRec(SinaMethod.this, intent, context);
                }
            }
        }, new IntentFilter(WEIBO_AUTH_ACTION));
        context.startActivity(new Intent(context, SinaAuthActivity.class));
    }
}
