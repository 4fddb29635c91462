/*
 * Main game activity. It records itself in the static mActivity, forwards lifecycle events and
 * activity results to the current flavor, and turns requests posted to mHandler into flavor calls.
 * Each message's what selects the action, and an optional "data" string in its bundle carries JSON
 * for payment or for the splash config. The notch height is measured once, on the first window
 * focus, through NotchUtils. Weibo login runs here instead of in the flavor, and it hands the
 * token back to Lua as a WeiboUserInfo event on the Lua thread.
 */
package com.lanveria.chinesechess.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanveria.androidchange.AndroidO.Notch.NotchUtils;
import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.common.FlavorsManager;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.snslogin.SinaMethod;
import com.lanveria.snslogin.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity shared by all channels: runs the flavor's lifecycle hooks and dispatches the
 * requests that Lua sends through HandMachine.
 */
public class GameBase extends AppActivity {

    private static final String TAG = "GameBase";

    // Lua request keys; 190 to 194 are the Huawei actions.
    public static final int HUAWEI_ACTION_FIRST = 190;
    public static final int HUAWEI_ACTION_LAST = 194;
    public static final int SHOW_BANNER_AD = 201;
    public static final int CLOSE_BANNER_AD = 202;
    public static final int SHOW_NATIVE_AD = 203;
    public static final int CLOSE_NATIVE_AD = 204;
    public static final int SHOW_REWARD_AD = 205;
    public static final int PRELOAD_REWARD_AD = 206;
    public static final int SHOW_PRELOAD_REWARD_AD = 207;
    public static final int GOD_PAY = 210;
    public static final int QQ_LOGIN = 211;
    public static final int WECHAT_LOGIN = 212;
    public static final int WEIBO_LOGIN = 213;
    public static final int SHOW_SPLASH = 214;

    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    public static GameBase mActivity;

    /**
     * These values are valid only after the first window focus; until then they keep their
     * defaults of false and 0.
     */
    public boolean isNotch;
    public int notchHeight;

    // Splash config from Lua's splash request.
    protected String AdId = "";
    protected int isOpen;
    protected int dayTimes;
    protected String ruleId = "";
    protected String pid = "";
    protected String uid = "";

    private boolean notchMeasured;

    /**
     * Bound to the main looper, so requests posted from any thread run their flavor calls on the
     * UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            FlavorsManager.Flavor flavor = flavor();
            // Read before dispatch. It is null when the sender put no "data" string, and only
            // GOD_PAY and SHOW_SPLASH use it.
            String data = msg.getData().getString("data");
            // The range check runs before the switch, so every key from 190 to 194 goes to
            // gohuaweiAction with what passed through unchanged. Keys 195 to 200, like any other
            // unknown key, fall through to the warning.
            if (msg.what >= HUAWEI_ACTION_FIRST && msg.what <= HUAWEI_ACTION_LAST) {
                flavor.gohuaweiAction(GameBase.this, msg.what);
                return;
            }
            switch (msg.what) {
                case SHOW_BANNER_AD:
                    flavor.showBannerAd(msg);
                    break;
                case CLOSE_BANNER_AD:
                    flavor.closeBannerAd();
                    break;
                case SHOW_NATIVE_AD:
                    flavor.showNativeAd(msg);
                    break;
                case CLOSE_NATIVE_AD:
                    flavor.closeNativeAd();
                    break;
                case SHOW_REWARD_AD:
                    flavor.showRewardAd(msg);
                    break;
                case PRELOAD_REWARD_AD:
                    flavor.preloadRewardAd(msg);
                    break;
                case SHOW_PRELOAD_REWARD_AD:
                    flavor.showPreloadRewardAd(msg);
                    break;
                case GOD_PAY:
                    flavor.godPay(data);
                    break;
                case QQ_LOGIN:
                    flavor.QQConnectLogin();
                    break;
                case WECHAT_LOGIN:
                    flavor.loginWeChat();
                    break;
                case WEIBO_LOGIN:
                    weiboLogin();
                    break;
                case SHOW_SPLASH:
                    showSplash(data);
                    break;
                default:
                    Log.w(TAG, "unknown Lua request " + msg.what);
            }
        }
    };

    /**
     * The flavor is fetched again on each call instead of being cached.
     */
    private static FlavorsManager.Flavor flavor() {
        return FlavorsManager.getInstance().getFlavor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        flavor().initHuawei(this);
        flavor().initHuaweiADSDK(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        flavor().onResumeHuawei(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        flavor().onPauseHuawei(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        flavor().onStopHuawei();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to all three handlers in turn, with no filtering by request code
        // here.
        flavor().onSplashActivityResult(requestCode, resultCode, data);
        flavor().onHuaweiCertificationActivityResult(requestCode, resultCode, data);
        flavor().onActivityResultQQ(requestCode, resultCode, data);
    }

    // The notch can only be measured once the window is shown.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // notchMeasured limits measuring to the first time focus is gained; later focus changes,
        // such as returning from a dialog, leave the values as they were.
        if (hasFocus && !notchMeasured) {
            notchMeasured = true;
            NotchAPI api = NotchUtils.getInstance().getApi();
            isNotch = api.isSupportNotch(this);
            if (isNotch) {
                int[] rect = new int[2];
                api.getNotchRectPX(this, rect);
                // Only the height, rect[1], is kept, and the width is dropped.
                notchHeight = rect[1];
            }
        }
    }

    private void showSplash(String data) {
        try {
            JSONObject config = new JSONObject(data);
            // Missing keys fall back to "" or 0. A string that is not JSON logs an error and
            // leaves the fields as they were, and the splash still starts.
            AdId = config.optString("SplashAdId", "");
            isOpen = config.optInt("SplashAdOpen", 0);
            dayTimes = config.optInt("dayTimes", 0);
            ruleId = config.optString("ruleId", "");
            pid = config.optString("pid", "");
            uid = config.optString("uid", "");
        } catch (JSONException e) {
            Log.e(TAG, "splash config: " + data, e);
        }
        flavor().startSplashActivity(this);
    }

    private void weiboLogin() {
        new SinaMethod(this).login(new SinaMethod.AuthCallBack() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // If a put throws, the keys added before it are still sent.
                final JSONObject info = new JSONObject();
                try {
                    info.put("accessToken", userInfo.getAccessToken());
                    info.put("openid", userInfo.getOpenid());
                    info.put("expiresIn", userInfo.getExpiresIn());
                } catch (JSONException e) {
                    Log.e(TAG, "weibo user info", e);
                }
                // The event reaches Lua through runOnLuaThread, so Lua is called on its own thread
                // instead of on the callback's thread.
                runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        HandMachine.getHandMachine().luaCallEvent("WeiboUserInfo", info.toString());
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                Log.d(TAG, "weibo login failed: " + msg);
                // On failure no event reaches Lua from here; the flavor's weiboLoginFailure
                // handles the failure instead.
                flavor().weiboLoginFailure(GameBase.this);
            }
        });
    }
}
