package com.huawei.openalliance.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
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
    private static String AdId = "";
    private static String pid = "";
    private static String ruleId = "";
    private static String uid = "";
    private int deviceType = 4;
    /**
     * Runs AD_TIMEOUT ms after loadAd. It leaves only while the window has focus. Otherwise the
     * message is dropped and is not rescheduled.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (SplashActivity.this.hasWindowFocus()) {
                SplashActivity.this.jump();
                return false;
            }
            return false;
        }
    });
    private int orientation = 1;
    private boolean hasPaused = false;

    // Hides navigation and status bars; immersive mode where supported.
    private void fullScreen() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Below API 16 only HIDE_NAVIGATION (2) is set. API 19+ adds IMMERSIVE_STICKY (4096), and
        // 16–18 use LOW_PROFILE (1) instead.
        int flag = 2;
        if (Build.VERSION.SDK_INT >= 16) {
            int flag2 = 2 | 256 | 512 | 1024 | 4;
            if (Build.VERSION.SDK_INT >= 19) {
                flag = flag2 | 4096;
            } else {
                flag = flag2 | 1;
            }
        }
        decorView.setSystemUiVisibility(flag);
    }

    @TargetApi(24)
    private boolean isMultiWin() {
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        return isInMultiWindowMode();
    }

    /**
     * hasPaused makes the first trigger win. Timeout, ad dismissal, multi-window and restart can
     * all call this, but Game starts once per visit.
     */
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
        // No splash ad in multi-window mode. The app opens directly.
        if (isMultiWin()) {
            jump();
            return;
        }
        List<String> adIds = new ArrayList<>(1);
        adIds.add(adId);
        AdSlotParam.Builder adSlotParamBuilder = new AdSlotParam.Builder();
        adSlotParamBuilder.setAdIds(adIds).setDeviceType(deviceType).setOrientation(this.orientation);
        if (!HiAdSplash.getInstance(this).isAvailable(adSlotParamBuilder.build())) {
            jump();
            return;
        }
        PPSSplashView splashView = (PPSSplashView) findViewById(R.id.splash_ad_view);
        splashView.setAdSlotParam(adSlotParamBuilder.build());
        View logo = findViewById(R.id.logo);
        splashView.setLogo(logo);
        splashView.setLogoResId(R.drawable.icon);
        splashView.setMediaNameResId(R.string.app_name);
        splashView.setAdListener(new AdListener() {
            @Override
            public void onAdDismissed() {
                Log.d(SplashActivity.TAG, "onAdDismissed");
                SplashActivity.this.jump();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(SplashActivity.TAG, "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.d(SplashActivity.TAG, "onAdLoaded");
            }
        });
        splashView.loadAd();
        // Clears any earlier pending timeout so only one is ever queued.
        this.timeoutHandler.removeMessages(1001);
        this.timeoutHandler.sendEmptyMessageDelayed(1001, 10000);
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
        // 14 is SCREEN_ORIENTATION_LOCKED, which keeps the current orientation during the splash.
        setRequestedOrientation(14);
        fullScreen();
        Intent intent = getIntent();
        AdId = intent.getStringExtra("AdId_Key");
        pid = intent.getStringExtra("pid_Key");
        ruleId = intent.getStringExtra("ruleId_Key");
        uid = intent.getStringExtra("uid_Key");
        loadAd(AdId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reset first so jump does not stay blocked by the flag set in onStop. Returning here
        // always goes straight to Game.
        this.hasPaused = false;
        jump();
    }

    @Override
    protected void onStop() {
        // A stopped activity must not jump from the timeout. The flag also blocks dismissal
        // callbacks until onRestart.
        this.timeoutHandler.removeMessages(1001);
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
