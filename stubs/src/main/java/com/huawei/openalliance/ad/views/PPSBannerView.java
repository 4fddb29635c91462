// Stand-in for the HUAWEI Ads SDK (HiAd): the banner ad view, a solid block of the banner's size.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;

public class PPSBannerView extends View {
    private static final int ERROR_EMPTY_AD_ID = 1;

    private BannerAdListener adListener;
    private String adId;
    private BannerSize bannerSize = BannerSize.BANNER;

    public PPSBannerView(Context context) {
        super(context);
        // A banner takes taps, so its container sees the whole gesture.
        setClickable(true);
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setBannerRefresh(long seconds) {
        // The stand-in serves one ad per load and does not refresh it.
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adId)) {
                    adListener.onAdFailedToLoad(ERROR_EMPTY_AD_ID);
                    return;
                }
                setBackgroundColor(Color.BLUE);
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (bannerSize.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (bannerSize.getHeight() * density), heightMeasureSpec));
    }
}
