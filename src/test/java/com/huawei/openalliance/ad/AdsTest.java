/*
 * Robolectric tests for the Huawei ad flows that the game's message handler drives. They cover
 * banner and native ads laid over the activity content, reward ads shown directly or taken from a
 * preload queue, and the splash screen that hands over to the game. Each test sends request JSON
 * the way Lua would, then checks the views under the content root and the callback data Lua
 * receives. The ad managers are reached through static instances, so releaseAds clears them after
 * every test.
 */
package com.huawei.openalliance.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.views.PPSBannerView;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.lanveria.GameTestBase;
import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.customer.service.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsTest extends GameTestBase {

    @After
    public void releaseAds() {
        // Released after each test so that one test's containers and queued reward ads can't reach
        // the next.
        ADBannerViewManager.releaseADInstance();
        ADNativeViewManager.releaseADInstance();
        ADRewardManager.releaseADInstance();
    }

    /**
     * Builds request JSON with the fixed pid p and ruleId r. The more text is inserted raw before
     * the closing brace, so it must start with a comma, as in ,"align":"top".
     */
    private static String ad(String adId, String scene, String more) {
        return "{\"AdId\":\"" + adId + "\",\"pid\":\"p\",\"scene\":\"" + scene + "\",\"ruleId\":\"r\"" + more + "}";
    }

    /**
     * Builds the expected callback text. Its key order, with pid first, differs from ad() and must
     * match the callback exactly, because the tests compare strings.
     */
    private static String event(String adId, String scene, String event) {
        return "{\"pid\":\"p\",\"AdId\":\"" + adId + "\",\"scene\":\"" + scene + "\",\"ruleId\":\"r\",\"event\":\"" + event + "\"}";
    }

    private ViewGroup content() {
        return game.findViewById(android.R.id.content);
    }

    /** The ad container the managers lay over the content, checked to be the only one. */
    private ViewGroup container(Class<?> type) {
        // Scans only the content's direct children. A second container of the type fails
        // assertNull; if none is found, the child count check below throws a NullPointerException.
        ViewGroup container = null;
        for (int i = 0; i < content().getChildCount(); i++) {
            if (type.isInstance(content().getChildAt(i))) {
                assertNull(container);
                container = (ViewGroup) content().getChildAt(i);
            }
        }
        // Exactly one ad view must be inside, so a repeated show has to replace the earlier view,
        // not add to it.
        assertEquals(1, container.getChildCount());
        return container;
    }

    /**
     * Sends a show-banner request and returns the banner's layout params, after checking that the
     * single view is a PPSBannerView.
     */
    private RelativeLayout.LayoutParams bannerParams(String json) {
        request(GameBase.SHOW_BANNER_AD, json);
        View banner = container(ADBannerViewManager.AdContainerLayout.class).getChildAt(0);
        assertTrue(banner instanceof PPSBannerView);
        return (RelativeLayout.LayoutParams) banner.getLayoutParams();
    }

    /**
     * Three shows in a row: top alignment, then bottom alignment with a new id and scene, then x
     * and y margins of 10 and 20. Each time, container() proves that one container with one banner
     * is left, and each show reports onAdLoaded with its own id and scene.
     */
    @Test
    public void showBannerAlignsOneBannerAndCloseRemovesIt() {
        assertEquals(RelativeLayout.TRUE, bannerParams(ad("B", "s", ",\"align\":\"top\""))
                .getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(event("B", "s", "onAdLoaded"), lua("ADBannerCallback"));
        assertEquals(RelativeLayout.TRUE, bannerParams(ad("B2", "t", ",\"align\":\"bottom\""))
                .getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(event("B2", "t", "onAdLoaded"), lua("ADBannerCallback"));
        RelativeLayout.LayoutParams params = bannerParams(ad("B", "s", ",\"x\":10,\"y\":20"));
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        ViewGroup container = container(ADBannerViewManager.AdContainerLayout.class);
        request(GameBase.CLOSE_BANNER_AD, "");
        // Closing must detach the container itself from the content, not just empty it.
        assertNull(container.getParent());
    }

    /**
     * An empty AdId still adds a banner view but reports onAdFailedToLoad. A touch inside the
     * banner counts as a click only when it is released: after ACTION_DOWN the last callback is
     * still the failure, and after ACTION_UP at the same point it is onAdClicked.
     */
    @Test
    public void emptyBannerIdFailsAndReleasedTouchClicks() {
        bannerParams(ad("", "s", ""));
        assertEquals(event("", "s", "onAdFailedToLoad"), lua("ADBannerCallback"));
        ViewGroup container = container(ADBannerViewManager.AdContainerLayout.class);
        View banner = container.getChildAt(0);
        // One pixel inside the banner's top-left corner, in container coordinates, so the touch
        // lands on the banner.
        float x = banner.getLeft() + 1, y = banner.getTop() + 1;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        flush();
        assertEquals(event("", "s", "onAdFailedToLoad"), lua("ADBannerCallback"));
        // The up event is stamped 10 ms after the down event, at the same point.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        flush();
        assertEquals(event("", "s", "onAdClicked"), lua("ADBannerCallback"));
    }

    /**
     * The native ad's top margin adds the notch height to y, so y 100 with notchHeight 80 gives
     * 180, while x passes through as 10. The second show replaces the first, so one container with
     * the latest position is left.
     */
    @Test
    public void showNativePlacesOneAdBelowTheNotchAndCloseRemovesIt() {
        // The notch fields are set before the request so that placement can read them.
        game.isNotch = true;
        game.notchHeight = 80;
        request(GameBase.SHOW_NATIVE_AD, "{\"AdId\":\"N\",\"x\":5,\"y\":7}");
        request(GameBase.SHOW_NATIVE_AD, "{\"AdId\":\"N\",\"x\":10,\"y\":100}");
        ViewGroup container = container(ADNativeViewManager.AdContainerLayout.class);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(180, params.topMargin);
        request(GameBase.CLOSE_NATIVE_AD, "");
        assertNull(container.getParent());

        // Goes through the bridge's luaCallJava instead of request(), with no x or y; after the
        // close, no native container may remain in the content.
        HandMachine.getHandMachine().luaCallJava(GameBase.SHOW_NATIVE_AD, "{\"AdId\":\"N\"}");
        request(GameBase.CLOSE_NATIVE_AD, "");
        for (int i = 0; i < content().getChildCount(); i++) {
            assertFalse(content().getChildAt(i) instanceof ADNativeViewManager.AdContainerLayout);
        }
    }

    /**
     * Keeps only the ADRewardCallback lines from lua(), strips the event name and its | separator,
     * then clears ShadowLog before the next read.
     */
    private static List<String> rewardEvents() {
        List<String> events = new ArrayList<String>();
        for (String line : lua()) {
            if (line.startsWith("ADRewardCallback|")) {
                events.add(line.substring("ADRewardCallback|".length()));
            }
        }
        ShadowLog.clear();
        return events;
    }

    /**
     * The expected callbacks for one ad id and scene, one entry per event name, in the given
     * order.
     */
    private static List<String> expected(String adId, String scene, String... names) {
        List<String> events = new ArrayList<String>();
        for (String name : names) {
            events.add(event(adId, scene, name));
        }
        return events;
    }

    /**
     * The callbacks of a shown reward ad, in the order they are reported.
     */
    private static final String[] SHOWN = {"onAdShown", "onAdCompleted", "onRewarded", "onAdClosed"};

    /**
     * A direct show loads and then shows the ad, giving onAdsLoaded followed by the four shown
     * events, and it adds no view to the content.
     */
    @Test
    public void showRewardLoadsThenReportsTheShownAd() {
        int views = content().getChildCount();
        request(GameBase.SHOW_REWARD_AD, ad("R", "s", ""));
        assertEquals(expected("R", "s", "onAdsLoaded", "onAdShown", "onAdCompleted", "onRewarded", "onAdClosed"),
                rewardEvents());
        assertEquals(views, content().getChildCount());
    }

    /**
     * Preloading R in scene a loads it once, queues one ad and reports hasPreload true. A repeat
     * preload of the same ad and scene reports true again but sends no load events, and the queue
     * stays at one. Showing by scene a takes the queued ad, so only the shown events arrive and
     * the queue drops to zero. With an ad queued for scene a, showing R2 in scene b finds no match
     * and loads R2 afresh; the queue stays at one, so the ad for a is kept.
     */
    @Test
    public void preloadQueuesOnceAndShowPreloadedTakesItBySceneOrLoadsAnew() {
        ADRewardManager manager = ADRewardManager.getADInstance();
        request(GameBase.PRELOAD_REWARD_AD, ad("R", "a", ""));
        assertEquals("{\"hasPreload\":\"true\"}", lua("ADRewardPreloadStatus"));
        assertEquals(expected("R", "a", "onAdsLoaded"), rewardEvents());
        assertEquals(1, manager.queue.size());

        request(GameBase.PRELOAD_REWARD_AD, ad("R", "a", ""));
        assertEquals("{\"hasPreload\":\"true\"}", lua("ADRewardPreloadStatus"));
        // expected with no names is an empty list, so no reward callback may arrive at all.
        assertEquals(expected("R", "a"), rewardEvents());
        assertEquals(1, manager.queue.size());

        request(GameBase.SHOW_PRELOAD_REWARD_AD, "{\"scene\":\"a\"}");
        assertEquals(expected("R", "a", SHOWN), rewardEvents());
        assertEquals(0, manager.queue.size());

        request(GameBase.PRELOAD_REWARD_AD, ad("R", "a", ""));
        // Drains this preload's events so that the next check sees only the show.
        rewardEvents();
        request(GameBase.SHOW_PRELOAD_REWARD_AD, ad("R2", "b", ""));
        List<String> fresh = expected("R2", "b", "onAdsLoaded");
        fresh.addAll(expected("R2", "b", SHOWN));
        assertEquals(fresh, rewardEvents());
        assertEquals(1, manager.queue.size());
    }

    /**
     * Builds a SplashActivity with ad id, pid, ruleId and uid extras and runs only onCreate.
     */
    private ActivityController<SplashActivity> splash(String adId) {
        Intent intent = new Intent(game, SplashActivity.class).putExtra(Game.AdId_KEY, adId)
                .putExtra(Game.pid_KEY, "p").putExtra(Game.ruleId_KEY, "r").putExtra(Game.uid_key, "u");
        return Robolectric.buildActivity(SplashActivity.class, intent).create();
    }

    /**
     * A jump means the splash is finishing and the next activity it started is Game.
     */
    private static void assertJumpedToGame(SplashActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Game.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With ad S, the splash shows a PPSSplashView and the logo and stays open until it is started,
     * resumed and made visible and the main looper is idled; then it jumps to Game. With an empty
     * ad id it jumps during onCreate.
     */
    @Test
    public void splashShowsTheAdThenJumpsToGameOrJumpsAtOnceWithoutAd() {
        ActivityController<SplashActivity> controller = splash("S");
        SplashActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.splash_ad_view) instanceof PPSSplashView);
        assertTrue(activity.findViewById(R.id.logo) != null);
        assertFalse(activity.isFinishing());
        controller.start().resume().visible();
        // Idling the main looper runs the posted work, after which the jump must already have
        // happened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertJumpedToGame(activity);

        assertJumpedToGame(splash("").get());
    }
}
