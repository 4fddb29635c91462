/*
 * Tests the Weibo token login: a WEIBO_LOGIN request starts SinaAuthActivity, whose WebView loads
 * the authorize URL. The test then fakes the browser reaching the default redirect page with a
 * fragment carrying access_token, expires_in and uid. A full set finishes the page, broadcasts
 * WEIBO_AUTH_ACTION to the app's own package and sends WeiboUserInfo to Lua. An empty or missing
 * value instead sends LoginWaySelect and logs the verified_failed text under the GameBase tag.
 */
package com.lanveria.chinesechess.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanveria.GameTestBase;
import com.lanveria.snslogin.SinaMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class WeiboLoginTest extends GameTestBase {
    private static final String REDIRECT = "https://api.weibo.com/oauth2/default.html";
    private SinaAuthActivity page;
    private WebView web;

    /**
     * Builds the page from the intent the game actually started, with full setup. The WebView is
     * taken as the first child of the content view, so the page's layout must keep it there.
     */
    private void openAuthPage() {
        request(GameBase.WEIBO_LOGIN, "");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SinaAuthActivity.class.getName(), started.getComponent().getClassName());
        page = Robolectric.buildActivity(SinaAuthActivity.class, started).setup().get();
        web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Calls onPageStarted on the page's client directly, as if the browser had arrived at the
     * redirect URL with this fragment.
     */
    private void redirect(String fragment) {
        shadowOf(web).getWebViewClient().onPageStarted(web, REDIRECT + fragment, null);
        flush();
    }

    @Test
    public void authPageLoadsTheAuthorizeUrlAndEveryOtherUrl() {
        openAuthPage();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&response_type=token"));
        // For any other URL, the client returns true and loads that URL into the same WebView
        // itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/next"));
        assertEquals("https://example.org/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void redirectWithTokenSendsUserInfoToLua() {
        openAuthPage();
        // The first page is left with back before a second one is opened, so the token below is
        // handled by the second page.
        page.onBackPressed();
        openAuthPage();
        redirect("#access_token=T&expires_in=E&uid=U");
        assertTrue(page.isFinishing());
        Intent sent = shadowOf(page).getBroadcastIntents().get(0);
        assertEquals(SinaMethod.WEIBO_AUTH_ACTION, sent.getAction());
        assertEquals(game.getPackageName(), sent.getPackage());
        // Field mapping: access_token becomes accessToken, uid becomes openid and expires_in
        // becomes expiresIn. Exactly one WeiboUserInfo entry is expected.
        assertEquals(List.of("WeiboUserInfo|{\"accessToken\":\"T\",\"openid\":\"U\",\"expiresIn\":\"E\"}"),
                lua().stream().filter(e -> e.startsWith("WeiboUserInfo|")).collect(Collectors.toList()));
    }

    @Test
    public void emptyOrMissingValuesFailTheLogin() {
        openAuthPage();
        // An access_token that is present but empty fails the same way as a missing one.
        redirect("#access_token=&expires_in=E&uid=U");
        assertEquals("", lua("LoginWaySelect"));
        assertTrue(ShadowLog.getLogsForTag("GameBase").get(0).msg.endsWith(game.getString(
                com.lanveria.chinesechessnew.huawei.R.string.verified_failed)));
        ShadowLog.clear();
        openAuthPage();
        // Here both expires_in and uid are absent.
        redirect("#access_token=T");
        assertEquals("", lua("LoginWaySelect"));
        assertEquals(null, lua("WeiboUserInfo"));
    }
}
