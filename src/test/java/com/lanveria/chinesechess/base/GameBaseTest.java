/*
 * Robolectric tests of the game activity that GameTestBase builds, driven by numbered requests and
 * checked through logs, the Lua and dict messages, started activities and shared preferences. They
 * cover the Huawei hooks run at start-up and on pause/resume, the first-start report, the QQ and
 * WeChat logins that are not supported, how often the splash ad is shown, and notch detection from
 * a display cutout. The splash tests share the "huaweiSplash" preferences file, whose "count" key
 * holds how many splashes have been shown.
 */
package com.lanveria.chinesechess.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.openalliance.ad.SplashActivity;
import com.lanveria.GameTestBase;
import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.chinesechessnew.huawei.wxapi.WXEntryActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class GameBaseTest extends GameTestBase {
    /**
     * Body of a show-splash request: the %d fills SplashAdOpen (1 opens, 0 closes in these tests)
     * and the %s fills SplashAdId, while dayTimes is fixed at 2, which is the cap the splash test
     * reaches.
     */
    private static final String SPLASH = "{\"SplashAdOpen\":%d,\"SplashAdId\":\"%s\",\"dayTimes\":2,"
            + "\"ruleId\":\"r1\",\"pid\":\"p1\",\"uid\":\"u1\"}";

    private SharedPreferences splashPrefs() {
        return game.getSharedPreferences("huaweiSplash", Context.MODE_PRIVATE);
    }

    /**
     * Needs an exact match of the whole message, not a substring, for some entry logged under the
     * tag.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lifecycleRunsTheHuaweiHooks() {
        // Nothing in this test runs before these checks, so the hooks must already have run while
        // the base class brought the activity up.
        assertTrue(logged("HUAWEITAG", "HMS connect end:0"));
        assertTrue(logged("HUAWEITAG", "check app update rst:0"));
        assertTrue(logged("HiAd", "ad SDK init"));
        assertTrue(HMSAgent.Game.isFloatWindowShown());
        // The float window follows the lifecycle: pause hides it and resume shows it again.
        controller.pause();
        assertFalse(HMSAgent.Game.isFloatWindowShown());
        controller.resume();
        assertTrue(HMSAgent.Game.isFloatWindowShown());
    }

    @Test
    public void startReportSendsCodeAndAgreeUuidToLuaAndDict() {
        // With no agreeUUID saved, the report carries an empty string for it, and the same JSON
        // goes to Lua and to the dict under the key "msg".
        request(194, "");
        String expected = "{\"LoginRetCode\":999,\"agreeUUID\":\"\"}";
        assertEquals(expected, lua("HUAWEIFirstSatrtCallBack"));
        assertEquals(expected, AppActivity.dict_get_string("HUAWEIFirstSatrtCallBack", "msg"));
        // commit() writes synchronously, so the next request already reads "abc".
        game.getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString("agreeUUID", "abc").commit();
        request(194, "");
        assertEquals("{\"LoginRetCode\":999,\"agreeUUID\":\"abc\"}", lua("HUAWEIFirstSatrtCallBack"));
    }

    @Test
    public void qqAndWeChatLoginAreNotSupported() {
        request(GameBase.QQ_LOGIN, "");
        request(GameBase.WECHAT_LOGIN, "");
        // The WeChat entry activity is built on its own and is expected to finish itself.
        Activity wx = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        flush();
        assertTrue(wx.isFinishing());
        assertEquals(3, lua().size());
        assertEquals("", lua("NotSupportShare"));
    }

    @Test
    public void splashShowsUpToDayTimesThenChecksVersion() {
        // Two rounds match dayTimes = 2. Each round launches SplashActivity for a result with
        // request code 100 and the ad fields as extras. Lua gets nothing new until that result
        // comes back, so the count is i before the result and i + 1 after it.
        for (int i = 0; i < 2; i++) {
            request(GameBase.SHOW_SPLASH, String.format(SPLASH, 1, "s1"));
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(SplashActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(100, started.requestCode);
            assertEquals("s1", started.intent.getStringExtra(Game.AdId_KEY));
            assertEquals("r1", started.intent.getStringExtra(Game.ruleId_KEY));
            assertEquals("p1", started.intent.getStringExtra(Game.pid_KEY));
            assertEquals("u1", started.intent.getStringExtra(Game.uid_key));
            assertEquals(i, lua().size());
            // Even a cancelled result ends the splash and brings the follow-up Lua entry.
            shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            flush();
            assertEquals(i + 1, lua().size());
        }
        // By now count is 2, equal to dayTimes, so no activity starts. The third Lua entry comes
        // at once and the stored count stays 2.
        request(GameBase.SHOW_SPLASH, String.format(SPLASH, 1, "s1"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(3, lua().size());
        assertEquals(2, splashPrefs().getInt("count", 0));
    }

    @Test
    public void closedOrEmptySplashChecksVersionAtOnceAndKeepsCount() {
        // An empty ad id or SplashAdOpen 0 each skips the splash. Each request sends CheckVersion
        // straight away, and the count key is never written.
        request(GameBase.SHOW_SPLASH, String.format(SPLASH, 1, ""));
        request(GameBase.SHOW_SPLASH, String.format(SPLASH, 0, "s1"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(2, lua().size());
        assertEquals("", lua("CheckVersion"));
        assertFalse(splashPrefs().contains("count"));
    }

    @Test
    public void notchIsWhatNotchUtilsReportsForTheShownWindow() {
        // Builds a cutout with an 80 px top inset over the rect 400..680 × 0..80 and pushes it
        // into the window's insets state. Idling the main looper delivers that state, and the
        // focus change then runs the notch check. Expected result: isNotch is true and notchHeight
        // is 80, the cutout's top inset.
        InsetsController insets = game.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(insets.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        insets.onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        assertTrue(game.isNotch);
        assertEquals(80, game.notchHeight);
    }
}
