// Stand-in for the HUAWEI Ads SDK (HiAd): loads native ads, each a big image ad with one image.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NativeAdLoader extends AdLoader<INativeAd> {
    private static final int BIG_IMAGE = 103;

    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {
        super(adIds);
    }

    public void enableDirectReturnVideoAd(boolean enable) {
        // The stand-in returns no video ads.
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores deviceType and test and fetches nothing, unlike the HUAWEI Ads SDK, which
     * requests ads from its server.
     */
    public void loadAds(int deviceType, boolean test) {
        load();
    }

    @Override
    INativeAd newAd(final String adId) {
        return new INativeAd() {
            @Override
            public List<String> getImageInfos() {
                return Collections.singletonList(adId + ".png");
            }

            @Override
            public int getCreativeType() {
                return BIG_IMAGE;
            }
        };
    }

    @Override
    void onFailed(int errorCode) {
        listener.onAdFailed(errorCode);
    }

    @Override
    void onLoaded(Map<String, List<INativeAd>> ads) {
        listener.onAdsLoaded(ads);
    }
}
