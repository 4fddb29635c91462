/*
 * Tests the Huawei login, real-name check, float window, player info and pay paths, sent as
 * request codes 190 to 193 and GOD_PAY, against the HMSAgent stub. The stub's static state
 * (signed-in player, valid sign, paid flag) is set per test and cleared afterwards. Results are
 * read from Lua messages, toasts and started activities.
 */
package com.lanveria.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.lanveria.GameTestBase;
import com.lanveria.chinesechess.base.GameBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HUAWEIGameTest extends GameTestBase {
    /**
     * The same toast is expected for a bad sign and for nobody signed in.
     */
    private static final String LOGIN_FAIL = "华为账号登录失败,请稍后再试！";

    /**
     * The stub state is static, so without this a signed-in player or the paid flag would reach
     * the next test.
     */
    @After
    public void resetHms() {
        HMSAgent.Game.reset();
        GameLoginSignUtil.setValidSign(null);
        HMSAgent.Pay.setPaid(false);
    }

    /**
     * Signs in player p42, "Ann", with sign as its token. adult is 1 for an adult, 0 for a minor
     * and -1 when not verified by real name.
     */
    private static void signIn(String sign, int adult) {
        HMSAgent.Game.signIn(new GameUserData("p42", "Ann", 1, 7, sign), adult);
    }

    /**
     * Registers the HMS app package with the given version code, which decides below whether the
     * certification page can be started.
     */
    private void installHms(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.huawei.hwid";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private static int loginRetCode() throws Exception {
        return new JSONObject(lua("HUAWEILoginRetCode")).getInt("LoginRetCode");
    }

    @Test
    public void loginSendsVerifiedPlayerToLua() throws Exception {
        signIn("sign-1", 1);
        // Making the valid sign equal to the player's lets the check pass. userID comes from the
        // player id and accesstoken from the sign.
        GameLoginSignUtil.setValidSign("sign-1");
        request(190, "");
        assertEquals("华为账号登录成功！", ShadowToast.getTextOfLatestToast());
        JSONObject user = new JSONObject(lua("HUAWEIuserInfo"));
        assertEquals("p42", user.getString("userID"));
        assertEquals("Ann", user.getString("userName"));
        assertEquals("sign-1", user.getString("accesstoken"));
        assertEquals(0, loginRetCode());
        assertNull(lua("HUAWELoginFail"));
    }

    @Test
    public void loginFailsOnBadSignOrNobodySignedIn() throws Exception {
        // HMS login itself succeeds here, so LoginRetCode stays 0 even though the sign check
        // fails.
        signIn("forged", 1);
        GameLoginSignUtil.setValidSign("sign-1");
        request(190, "");
        assertEquals(LOGIN_FAIL, ShadowToast.getTextOfLatestToast());
        assertEquals("", lua("HUAWELoginFail"));
        assertEquals(0, loginRetCode());
        assertNull(lua("HUAWEIuserInfo"));

        ShadowLog.clear();
        ShadowToast.reset();
        // With nobody signed in, the login code passed on is the stub's NOT_SIGNED_IN.
        HMSAgent.Game.reset();
        request(190, "");
        assertEquals(LOGIN_FAIL, ShadowToast.getTextOfLatestToast());
        assertEquals("", lua("HUAWELoginFail"));
        assertEquals(HMSAgent.Game.NOT_SIGNED_IN, loginRetCode());
    }

    @Test
    public void realNameInfoByAgeAndCertificationForUnverified() {
        signIn("s", 1);
        request(193, "");
        // Adult values 1 and 0 map straight to isAdulthood, with isRealName 1 and no toast.
        assertEquals("{\"isRealName\":1,\"isAdulthood\":1}", lua("HUAWEIRealNameInfo"));
        signIn("s", 0);
        request(193, "");
        assertEquals("{\"isRealName\":1,\"isAdulthood\":0}", lua("HUAWEIRealNameInfo"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An unverified player reports 0/0. With HMS at 30003299 there is only a toast about
        // real-name certification; at 30003300 the certification intent into com.huawei.hwid is
        // started and no toast shows.
        signIn("s", -1);
        installHms(30003299);
        request(193, "");
        assertEquals("{\"isRealName\":0,\"isAdulthood\":0}", lua("HUAWEIRealNameInfo"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("实名认证"));
        assertNull(shadowOf(game).getNextStartedActivity());

        ShadowToast.reset();
        installHms(30003300);
        request(193, "");
        assertEquals("com.huawei.hwid", shadowOf(game).getNextStartedActivity().getPackage());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatWindowFollowsLuaRequests() {
        // Shown from start-up; request 191 hides it and 192 shows it again.
        assertTrue(HMSAgent.Game.isFloatWindowShown());
        request(191, "");
        assertFalse(HMSAgent.Game.isFloatWindowShown());
        request(192, "");
        assertTrue(HMSAgent.Game.isFloatWindowShown());
    }

    @Test
    public void savePlayerInfoReachesHms() {
        signIn("s", 1);
        // Stored only because a player is signed in; the fields checked are the fixed values the
        // activity sends.
        HUAWEIGameActivity.savePlayerInfo();
        GamePlayerInfo saved = HMSAgent.Game.getSavedPlayerInfo();
        assertEquals("20", saved.area);
        assertEquals("level 56", saved.rank);
        assertEquals("hunter", saved.role);
        assertEquals("Red Cliff II", saved.sociaty);
    }

    @Test
    public void payReportsUnpaidOrFailureForBadOrder() throws Exception {
        // The stub leaves orders unpaid by default, so PayRetCode is UNPAID and requestId is
        // echoed back.
        request(GameBase.GOD_PAY,
                "{\"productName\":\"Gold\",\"productDesc\":\"100 gold\",\"amount\":\"6.00\",\"requestId\":\"r1\"}");
        JSONObject result = new JSONObject(lua("HUAWEIPayResult"));
        assertEquals(HMSAgent.Pay.UNPAID, result.getInt("PayRetCode"));
        assertEquals("r1", result.getString("requestId"));

        // A body that is not JSON gives ORDER_ERROR with an empty requestId.
        request(GameBase.GOD_PAY, "{not json");
        result = new JSONObject(lua("HUAWEIPayResult"));
        assertEquals(HUAWEIPayActivity.ORDER_ERROR, result.getInt("PayRetCode"));
        assertEquals("", result.getString("requestId"));
    }
}
