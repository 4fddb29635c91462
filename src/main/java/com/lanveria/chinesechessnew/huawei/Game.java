/*
 * Game is the activity for this build, and it installs a FlavorsManager flavor before the base
 * onCreate runs. The flavor supplies the build-specific behaviour behind each hook. It turns Weibo
 * redirect URLs into a package-local broadcast and later into a UserInfo callback. It forwards
 * numeric action codes to HUAWEIGameActivity and opens or releases native, banner and reward ads
 * using an id from a Message. It gates a splash ad with a per-day counter kept in
 * SharedPreferences. Every splash path, whether skipped or finished with request code 100, ends by
 * raising the Lua "CheckVersion" event.
 */
package com.lanveria.chinesechessnew.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechess.base.SinaAuthActivity;
import com.lanveria.common.FlavorsManager;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.huawei.HUAWEIGameActivity;
import com.lanveria.huawei.HUAWEIPayActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.snslogin.SinaMethod;
import com.lanveria.snslogin.UserInfo;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.openalliance.ad.ADBannerViewManager;
import com.huawei.openalliance.ad.ADNativeViewManager;
import com.huawei.openalliance.ad.ADRewardManager;
import com.huawei.openalliance.ad.SplashActivity;
import com.huawei.openalliance.ad.inter.HiAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class Game extends GameBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flavor is registered before the base onCreate runs, so any flavor call made during
        // base creation already reaches this implementation instead of finding none set.
        initFlavor();
        super.onCreate(savedInstanceState);
    }

    private void initFlavor() {
        FlavorsManager.getInstance()
                .setFlavorInterface(
                        new FlavorsManager.Flavor() {

                            @Override
                            public boolean SinaAuthShouldOverrrideUrlLoading(
                                    SinaAuthActivity activity, WebView view, String url) {
                                // The URL is loaded through the auth activity itself, and
                                // returning true reports that it was handled here.
                                activity.loadurl(view, url);
                                return true;
                            }

                            @Override
                            public void SinaAuthonPageStarted(SinaAuthActivity activity,
                                                              WebView view, String url, Bitmap favicon) {
                                // Every started page URL is kept as the verifier, but only a URL
                                // that contains the access_token key text is parsed and ends the
                                // activity.
                                activity.verifier = url;
                                if (null != activity.verifier
                                        && !"".equals(activity.verifier)
                                        && activity.verifier
                                        .contains(activity.access_token)) {

                                    // start_at points just past the key text and end_at at the
                                    // next "&". For example, with key "k=" in "x#k=abc&y=1",
                                    // start_at lands on "a" and end_at on "&", giving "abc".
                                    int start_at = activity.verifier
                                            .indexOf(activity.access_token)
                                            + activity.access_token.length();
                                    int end_at = activity.verifier.indexOf("&",
                                            start_at);

                                    String access_token = null;
                                    // start_at cannot be -1 here because contains was checked
                                    // above. The else branch therefore covers a token that is the
                                    // last parameter, taking everything to the end of the URL.
                                    if (start_at != -1 && end_at != -1) {
                                        access_token = activity.verifier.substring(
                                                start_at, end_at);
                                    } else if (start_at != -1) {
                                        access_token = activity.verifier
                                                .substring(start_at);
                                    }

                                    // expires_in and uid may be missing; a missing key leaves its
                                    // value null.
                                    start_at = activity.verifier.indexOf(activity.expires_in);
                                    if (start_at != -1) start_at += activity.expires_in.length();
                                    // If expires_in is absent, start_at stays -1. indexOf treats a
                                    // negative start as 0, so end_at may still be found, but both
                                    // branches below require start_at != -1, so the value stays
                                    // null.
                                    end_at = activity.verifier.indexOf("&", start_at);
                                    String expires_in = null;
                                    if (start_at != -1 && end_at != -1) {
                                        expires_in = activity.verifier.substring(
                                                start_at, end_at);
                                    } else if (start_at != -1) {
                                        expires_in = activity.verifier.substring(start_at);
                                    }

                                    start_at = activity.verifier.indexOf(activity.uid);
                                    // uid is extracted exactly like expires_in, so a missing uid
                                    // key likewise leaves uid null rather than throwing.
                                    if (start_at != -1) start_at += activity.uid.length();
                                    end_at = activity.verifier.indexOf("&", start_at);
                                    String uid = null;
                                    if (start_at != -1 && end_at != -1) {
                                        uid = activity.verifier
                                                .substring(start_at, end_at);
                                    } else if (start_at != -1) {
                                        uid = activity.verifier.substring(start_at);
                                    }

                                    // setPackage limits delivery of the broadcast to this app. The
                                    // extras may carry nulls for missing parameters, and the auth
                                    // activity finishes right after sending.
                                    Intent intent = new Intent();
                                    intent.setAction(SinaMethod.WEIBO_AUTH_ACTION);
                                    intent.setPackage(activity.getPackageName());
                                    intent.putExtra("access_token", access_token);
                                    intent.putExtra("expires_in", expires_in);
                                    intent.putExtra("uid", uid);
                                    activity.sendBroadcast(intent);
                                    activity.finish();
                                }
                            }

                            public void QQConnectLogin() {
                                // QQ Connect login is not offered in this build, so the Lua side
                                // is told that sharing is unsupported.
                                LuaEvent.notSupportShare();
                            }

                            public void loginWeChat() {
                                // WeChat login also reports unsupported, through the same Lua
                                // event as QQ.
                                LuaEvent.notSupportShare();
                            }

                            public StringBuffer getRequestUrl(StringBuffer sb) {
                                // Asking for a token response puts access_token, expires_in and
                                // uid into the redirect URL, which SinaAuthonPageStarted then
                                // parses directly.
                                sb.append("&response_type=token");
                                return sb;
                            }

                            public void onResumeHuawei(Activity activity) {
                                // The floating widget is shown on resume and hidden again in
                                // onPauseHuawei, so the two hooks must stay paired.
                                HUAWEIGameActivity.showfloat(activity);

                            }

                            public void initHuawei(Activity activity) {
                                // HMSAgent is initialised before the connect call, which uses the
                                // same activity.
                                HMSAgent.init(activity);
                                HUAWEIGameActivity.connect(activity);
                            }

                            public void initHuaweiADSDK(Context context) {
                                // Ad SDK logging is turned on at INFO level, and user info is
                                // enabled, on the instance obtained from the given context.
                                HiAd.getInstance(context).initLog(true, Log.INFO);
                                HiAd.getInstance(context).enableUserInfo(true);
                            }

                            public void godPay(String jstring) {
                                HUAWEIPayActivity.pay(jstring);
                            }

                            public boolean isSupportedMobile() {
                                return true;
                            }

                            public void gohuaweiAction(Activity activity,
                                                       int function) {
                                // Codes 190 to 194 map to login, hide float, show float,
                                // certification info, and reporting start code 999. Any other code
                                // does nothing.
                                if (function == 190) {
                                    HUAWEIGameActivity.login();
                                } else if (function == 191) {
                                    HUAWEIGameActivity.hidefloat(activity);
                                } else if (function == 192) {
                                    HUAWEIGameActivity.showfloat(activity);
                                } else if (function == 193) {
                                    HUAWEIGameActivity.getCertificationInfo();
                                } else if (function == 194) {
                                    HUAWEIGameActivity.reportStartRetCode(999);
                                }
                            }

                            @Override
                            public void onHuaweiCertificationActivityResult(int requestCode, int resultCode, Intent data) {
                            }

                            @Override
                            public void onPauseHuawei(Activity activity) {
                                HUAWEIGameActivity.hidefloat(activity);
                            }

                            @Override
                            public void onStopHuawei() {
                            }

                            @Override
                            public void showNativeAd(Message msg) {
                                // The ad id is read from the Message bundle under the "data" key.
                                // This key is shared by every ad hook below.
                                String adid = msg.getData().getString("data");
                                ADNativeViewManager aDNativeViewManager = ADNativeViewManager.getADInstance();
                                aDNativeViewManager.newADNativeView(adid);
                            }

                            @Override
                            public void closeNativeAd() {
                                // The returned instance is discarded. Release goes through the
                                // static releaseADInstance, so closing never needs a live
                                // reference.
                                ADNativeViewManager.getADInstance();
                                ADNativeViewManager.releaseADInstance();
                            }

                            @Override
                            public void showBannerAd(Message msg) {
                                String adid = msg.getData().getString("data");
                                ADBannerViewManager adBannerViewManager = ADBannerViewManager.getADInstance();
                                adBannerViewManager.newADBannerView(adid);
                            }

                            @Override
                            public void closeBannerAd() {
                                // Banner ads close the same way as native ads, through the static
                                // release.
                                ADBannerViewManager.getADInstance();
                                ADBannerViewManager.releaseADInstance();
                            }

                            @Override
                            public void showRewardAd(Message msg) {
                                String adid = msg.getData().getString("data");
                                // Reward ads load into the inherited mActivity and do not depend
                                // on an activity argument.
                                ADRewardManager.getADInstance().loadAd(mActivity,
                                        adid);
                            }

                            @Override
                            public void preloadRewardAd(Message msg) {
                                String adid = msg.getData().getString("data");
                                // preloadRewardAd and showPreloadRewardAd form a pair: the id
                                // preloaded here is the one expected when showing later.
                                ADRewardManager.getADInstance().preLoadAd(mActivity, adid);
                            }

                            @Override
                            public void showPreloadRewardAd(Message msg) {
                                String adid = msg.getData().getString("data");
                                ADRewardManager.getADInstance()
                                        .addPreLoadRewardAdView(mActivity,
                                                adid);
                            }

                            @Override
                            public void onActivityResultQQ(int requestCode, int resultCode, Intent data) {

                            }

                            @Override
                            public void startSplashActivity(Activity activity) {
                                // isNeedJump runs first and always. On any run that gets past its
                                // open and AdId checks, it writes the updated daily counter, even
                                // when the splash is then skipped by a later condition.
                                boolean jump = isNeedJump(activity);
                                boolean isConnectAd = isSupportedMobile();
                                // When the splash is skipped, CheckVersion is raised directly on
                                // the Lua thread, so the version check happens on both paths.
                                if (!jump || !isConnectAd || AdId.equals("")) {
                                    mActivity.runOnLuaThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            HandMachine.getHandMachine()
                                                    .luaCallEvent("CheckVersion",
                                                            "");

                                        }
                                    });
                                    return;
                                }
                                // The splash receives AdId, ruleId, pid and uid under the key
                                // constants at the end of this class. Request code 100 must match
                                // the check in onSplashActivityResult.
                                Intent intent = new Intent(activity,
                                        SplashActivity.class);
                                intent.putExtra(AdId_KEY, AdId);
                                intent.putExtra(ruleId_KEY, ruleId);
                                intent.putExtra(pid_KEY, pid);
                                intent.putExtra(uid_key, uid);
                                startActivityForResult(intent, 100);
                                // Passing 0 for both animations removes the transition into the
                                // splash screen.
                                activity.overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onSplashActivityResult(int requestCode, int resultCode, Intent data) {
                                // Any result code counts for request 100, so CheckVersion runs
                                // however the splash ends. Other request codes are ignored.
                                if (requestCode == 100) {
                                    mActivity.runOnLuaThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            HandMachine.getHandMachine()
                                                    .luaCallEvent("CheckVersion",
                                                            "");

                                        }
                                    });
                                }
                            }

                            @Override
                            public boolean isNeedJump(Activity activity) {
                                // The date string is formatted with the default time zone, and a
                                // new calendar day is detected purely by comparing this string
                                // with the stored one.
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "yyyy-MM-dd");
                                Date date = new Date();
                                String dateStr = format.format(date);
                                boolean isNeedJump = false;
                                SharedPreferences sharedPreferences = activity
                                        .getSharedPreferences("huaweiSplash",
                                                Context.MODE_PRIVATE);
                                String nowdate = sharedPreferences.getString(
                                        "date", "");
                                int count = sharedPreferences.getInt("count", 0);
                                Log.d("isNeedJump", "dateStr:" + nowdate + " count:" + count);
                                Log.d("isNeedJump", "AdId: " + AdId + " isOpen:" + isOpen + " dayTimes:"
                                        + dayTimes);
                                // These early returns skip the write below, so the stored date and
                                // count stay untouched while the splash is closed or has no id.
                                if (isOpen == 0) {// 判断SplashAdOpen
                                    return false;
                                }
                                if (AdId.equals("")) {// 判断SplashAdId是否为空
                                    return false;
                                }
                                if (dateStr.equals(nowdate)) {// 同一天
                                    // Example with dayTimes 2: the first launch of a new day
                                    // stores count 1 and shows the splash. The second launch has 1
                                    // < 2, so it stores 2 and shows. The third has 2 < 2 false, so
                                    // it stores 2 again and skips.
                                    if (count < dayTimes) {// 未进行次数>0
                                        count++;
                                        isNeedJump = true;
                                    } else {// 未进行次数<=0
                                        isNeedJump = false;
                                    }
                                } else {// 隔天
                                    count = 1;
                                    isNeedJump = true;
                                }
                                Log.d("isNeedJump", "date:" + dateStr + " count:" + count);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("date", dateStr);
                                editor.putInt("count", count);
                                // commit writes synchronously, so the next call in the same
                                // process sees the new count.
                                editor.commit();
                                return isNeedJump;
                            }

                            @Override
                            public Map<String, Object> wxOrUnionPay(String result, int pt, JSONObject dt, Map<String, Object> table) {
                                // Pay type 431 returns null in place of the table. Every other
                                // type gets its table back unchanged.
                                if (pt == 431)
                                    return null;
                                return table;
                            }

                            @Override
                            public void onSinaMethodAuthBroadcastRec(
                                    SinaMethod sinaMethod, Intent intent,
                                    Context context) {
                                String access_token = intent
                                        .getStringExtra("access_token");
                                String expires_in = intent
                                        .getStringExtra("expires_in");
                                String uid = intent.getStringExtra("uid");
                                // satisfyConditions decides validity. On failure the callback
                                // receives the localised verified_failed text. On success the
                                // Weibo uid becomes the UserInfo openid.
                                if (!sinaMethod.satisfyConditions(access_token,
                                        expires_in, uid)) {
                                    sinaMethod.authCallBack.onFail(context
                                            .getString(R.string.verified_failed));
                                } else {
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setAccessToken(access_token);
                                    userInfo.setOpenid(uid);
                                    userInfo.setExpiresIn(expires_in);
                                    sinaMethod.authCallBack.onSuccess(userInfo);
                                }
                            }

                            public void weiboLoginFailure(GameBase obj) {
                                // The failure is routed to the Lua thread of the given GameBase,
                                // which raises "LoginWaySelect" so the player can choose another
                                // login method.
                                obj.runOnLuaThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        HandMachine.getHandMachine()
                                                .luaCallEvent("LoginWaySelect",
                                                        "");
                                    }
                                });
                            }
                        }
                );
    }

    /**
     * These keys name the extras put on the splash intent in startSplashActivity, and the
     * receiving side must read the same strings.
     */
    public static final String AdId_KEY = "AdId_Key";
    public static final String ruleId_KEY = "ruleId_Key";
    public static final String pid_KEY = "pid_Key";
    public static final String uid_key = "uid_Key";
}
