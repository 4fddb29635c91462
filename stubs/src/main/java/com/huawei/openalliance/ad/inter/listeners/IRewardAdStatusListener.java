// Stand-in for the HUAWEI Ads SDK (HiAd): hears what happens while a reward ad is shown.
package com.huawei.openalliance.ad.inter.listeners;

public interface IRewardAdStatusListener {
    void onAdClicked();

    void onAdClosed();

    void onAdCompleted();

    void onAdError(int code, int extra);

    void onAdShown();

    void onRewarded();
}
