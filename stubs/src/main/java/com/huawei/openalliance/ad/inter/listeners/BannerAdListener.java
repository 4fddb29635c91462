// Stand-in for the HUAWEI Ads SDK (HiAd): hears a banner ad's events.
package com.huawei.openalliance.ad.inter.listeners;

public interface BannerAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();
}
