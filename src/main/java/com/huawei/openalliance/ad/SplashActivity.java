/*
 * Shows a splash ad on launch and then opens the Game activity. onCreate locks orientation, goes
 * full screen, reads the AdId, pid, ruleId and uid extras and calls loadAd. loadAd goes straight
 * to Game in multi-window mode or when the SDK reports no splash ad; otherwise it starts the
 * PPSSplashView and arms a ten-second timeout message. jump, guarded by hasPaused, is the one
 * exit, reached through ad dismissal, the timeout, onRestart or a switch into multi-window mode.
 */
package com.huawei.openalliance.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.customer.service.R;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private static final int AD_TIMEOUT = 10000;
    private static final int MSG_AD_TIMEOUT = 1001;
    private static final String TAG = "SplashActivity";
    /**
     * Static, so values from the last launch stay after the activity is gone; only AdId is used in
     * this class, passed to loadAd.
     */
    private static String AdId = "";
    private static String pid = "";
    private static String ruleId = "";
    private static String uid = "";
    private int deviceType = DeviceType.PHONE;
    /**
     * On the timeout message, jumps only if the window has focus; without focus the timeout is
     * dropped and the activity waits for dismissal or onRestart.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (hasWindowFocus()) {
                jump();
                return false;
            }
            return false;
        }
    });
    private int orientation = 1;
    /**
     * Set when jump runs or the activity stops, so a second trigger, such as the timeout after
     * dismissal, cannot start Game twice; onRestart clears it.
     */
    private boolean hasPaused = false;

    // Hides navigation and status bars; immersive mode where supported.
    private void fullScreen() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Below API 16 only HIDE_NAVIGATION is set. API 19+ adds IMMERSIVE_STICKY, and 16–18 use
        // LOW_PROFILE instead.
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int flag2 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag = flag2 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flag = flag2 | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
        }
        decorView.setSystemUiVisibility(flag);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private boolean isMultiWin() {
        // isInMultiWindowMode exists only from API 24, so older versions always count as
        // single-window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return isInMultiWindowMode();
    }

    private void jump() {
        if (!this.hasPaused) {
            this.hasPaused = true;
            Log.d(TAG, "jump into application");
            Intent intent = new Intent(this, Game.class);
            startActivity(intent);
            finish();
        }
    }

    private void loadAd(String adId) {
        Log.d(TAG, "loadAd");
        setContentView(R.layout.activity_splash);
        if (isMultiWin()) {
            jump();
            return;
        }
        List<String> adIds = new ArrayList<>(1);
        adIds.add(adId);
        AdSlotParam.Builder adSlotParamBuilder = new AdSlotParam.Builder();
        adSlotParamBuilder.setAdIds(adIds).setDeviceType(deviceType).setOrientation(this.orientation);
        // When the SDK reports no ad for this slot, Game opens at once instead of waiting out the
        // timeout.
        if (!HiAdSplash.getInstance(this).isAvailable(adSlotParamBuilder.build())) {
            jump();
            return;
        }
        PPSSplashView splashView = findViewById(R.id.splash_ad_view);
        splashView.setAdSlotParam(adSlotParamBuilder.build());
        View logo = findViewById(R.id.logo);
        splashView.setLogo(logo);
        splashView.setLogoResId(R.drawable.icon);
        splashView.setMediaNameResId(R.string.app_name);
        splashView.setAdListener(new AdListener() {
            @Override
            public void onAdDismissed() {
                Log.d(TAG, "onAdDismissed");
                jump();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load does not jump here; leaving the splash is left to the timeout
                // message.
                Log.d(TAG, "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded");
            }
        });
        splashView.loadAd();
        // Removing any pending timeout before posting keeps at most one in flight; after 10000 ms
        // the handler may jump.
        this.timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
        this.timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isMultiWin()) {
            jump();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SCREEN_ORIENTATION_LOCKED keeps the current orientation during the splash.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        fullScreen();
        Intent intent = getIntent();
        AdId = intent.getStringExtra(Game.AdId_KEY);
        pid = intent.getStringExtra(Game.pid_KEY);
        ruleId = intent.getStringExtra(Game.ruleId_KEY);
        uid = intent.getStringExtra(Game.uid_key);
        loadAd(AdId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.hasPaused = false;
        jump();
    }

    @Override
    protected void onStop() {
        // Cancelling the timeout stops it firing while the activity is not visible, and hasPaused
        // blocks the other jump paths until onRestart.
        this.timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
        this.hasPaused = true;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            fullScreen();
        }
    }
}
