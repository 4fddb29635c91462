/*
 * Holds one process-wide, channel-specific implementation that shared game code calls for Sina, QQ
 * and WeChat login, Huawei HMS hooks, ads, splash and pay. A channel installs its Flavor through
 * setFlavorInterface, and callers reach it with getInstance().getFlavor(). Until a flavor is set,
 * getFlavor returns null, so setFlavorInterface must run before any caller uses it.
 */
package com.lanveria.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechess.base.SinaAuthActivity;
import com.lanveria.snslogin.SinaMethod;

import org.json.JSONObject;

import java.util.Map;

/**
 * Holds the one channel flavor that the shared game code calls into.
 */
public class FlavorsManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no lazy check or locking.
     */
    private static final FlavorsManager instance = new FlavorsManager();

    /**
     * A plain field with no synchronization, so a later setFlavorInterface replaces the earlier
     * flavor.
     */
    private Flavor flavor;

    public static FlavorsManager getInstance() {
        return instance;
    }

    /**
     * Returns this so the call can be chained straight onto getInstance().
     */
    public FlavorsManager setFlavorInterface(Flavor flavor) {
        this.flavor = flavor;
        return this;
    }

    public Flavor getFlavor() {
        return flavor;
    }

    /**
     * What a channel supplies: Sina login, Huawei HMS, ads, splash and pay.
     */
    public interface Flavor {
        boolean SinaAuthShouldOverrrideUrlLoading(SinaAuthActivity activity, WebView view, String url);

        void SinaAuthonPageStarted(SinaAuthActivity activity, WebView view, String url, Bitmap favicon);

        void QQConnectLogin();

        void loginWeChat();

        /**
         * Takes the request URL buffer and returns one, so the channel can append to it or hand
         * back a different buffer.
         */
        StringBuffer getRequestUrl(StringBuffer sb);

        void onResumeHuawei(Activity activity);

        void initHuawei(Activity activity);

        void initHuaweiADSDK(Context context);

        void godPay(String jstring);

        boolean isSupportedMobile();

        void gohuaweiAction(Activity activity, int function);

        void onHuaweiCertificationActivityResult(int requestCode, int resultCode, Intent data);

        void onPauseHuawei(Activity activity);

        void onStopHuawei();

        void showNativeAd(Message msg);

        void closeNativeAd();

        void showBannerAd(Message msg);

        void closeBannerAd();

        void showRewardAd(Message msg);

        void preloadRewardAd(Message msg);

        void showPreloadRewardAd(Message msg);

        void onActivityResultQQ(int requestCode, int resultCode, Intent data);

        void startSplashActivity(Activity activity);

        void onSplashActivityResult(int requestCode, int resultCode, Intent data);

        boolean isNeedJump(Activity activity);

        Map<String, Object> wxOrUnionPay(String result, int pt, JSONObject dt, Map<String, Object> table);

        /**
         * SinaMethod's receiver calls this with the auth broadcast, and only for the latest login.
         */
        void onSinaMethodAuthBroadcastRec(SinaMethod sinaMethod, Intent intent, Context context);

        void weiboLoginFailure(GameBase obj);
    }
}
