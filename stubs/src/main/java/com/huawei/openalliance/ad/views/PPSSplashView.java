// Stand-in for the HUAWEI Ads SDK (HiAd): the splash ad view, a solid block that shows and is
// dismissed at once.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

public class PPSSplashView extends View {
    private static final int ERROR_NO_AD = 1;

    private AdSlotParam adSlotParam;
    private AdListener adListener;

    public PPSSplashView(Context context) {
        super(context);
    }

    public PPSSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSlotParam(AdSlotParam adSlotParam) {
        this.adSlotParam = adSlotParam;
    }

    // The stand-in draws no logo or media name of its own; the layout shows the logo view.
    public void setLogo(View logo) {
    }

    public void setLogoResId(int resId) {
    }

    public void setMediaNameResId(int resId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!HiAdSplash.getInstance(getContext()).isAvailable(adSlotParam)) {
                    adListener.onAdFailedToLoad(ERROR_NO_AD);
                    return;
                }
                setBackgroundColor(Color.YELLOW);
                adListener.onAdLoaded();
                post(new Runnable() {
                    @Override
                    public void run() {
                        adListener.onAdDismissed();
                    }
                });
            }
        });
    }
}
