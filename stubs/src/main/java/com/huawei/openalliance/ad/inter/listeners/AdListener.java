// Stand-in for the HUAWEI Ads SDK (HiAd): hears a splash ad's events.
package com.huawei.openalliance.ad.inter.listeners;

public interface AdListener {
    void onAdDismissed();

    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();
}
